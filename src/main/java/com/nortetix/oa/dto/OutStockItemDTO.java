/*
 * Describes one line of an out-stock request: an item, a user, post text, a float quantity and a
 * stock id. The values are set by the constructor and moved through an Android Parcel.
 */
package com.nortetix.oa.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class OutStockItemDTO implements Parcelable {
    int ItemID;
    int UserID;
    String Post;
    float Quantity;
    int StockID;


    /**
     * Apart from unparceling, this is the only way to build one; the fields are package-private
     * with no setters.
     */
    public OutStockItemDTO(int itemID, int userID, String post, float quantity, int stockId) {
        ItemID = itemID;
        UserID = userID;
        Post = post;
        Quantity = quantity;
        StockID = stockId;
    }

    public OutStockItemDTO(Parcel src) {
        ItemID = src.readInt();
        UserID = src.readInt();
        Post = src.readString();
        Quantity = src.readFloat();
        // The read order matches writeToParcel: two ints and the string, then the float, then the
        // stock id. Quantity must use readFloat because it is written as a float.
        StockID = src.readInt();
    }

    public static final Creator<OutStockItemDTO> CREATOR = new Creator<OutStockItemDTO>() {
        @Override
        public OutStockItemDTO createFromParcel(Parcel source) {
            return new OutStockItemDTO(source);
        }

        @Override
        public OutStockItemDTO[] newArray(int size) {
            return new OutStockItemDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ItemID);
        dest.writeInt(UserID);
        dest.writeString(Post);
        dest.writeFloat(Quantity);
        dest.writeInt(StockID);
    }
}
