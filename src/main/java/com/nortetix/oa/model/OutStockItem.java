/*
 * Carries one outbound stock record (ID, quantity, post, user, creation date, product name)
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must handle
 * the fields in the same order. PurchaseOrderItem relies on CREATOR to rebuild its list of these
 * records.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OutStockItem implements Parcelable {
    int ID;
    double Quantity;
    String Post;
    String User;
    String CreatedDate;
    String ProductName;

    public OutStockItem() {
    }

    /**
     * User comes before post in the parameters, though the fields are declared the other way
     * round. Positional callers must pass user as the third argument.
     */
    public OutStockItem(int ID, double quantity, String user, String post, String createdDate, String ProductName) {
        this.ID = ID;
        Quantity = quantity;
        User = user;
        Post = post;
        CreatedDate = createdDate;
        this.ProductName=ProductName;
    }

    /**
     * Reads an int, a double and then four strings (User, Post, CreatedDate, ProductName), exactly
     * the sequence writeToParcel writes. If one side is reordered without the other, every later
     * field shifts.
     */
    public OutStockItem(Parcel parcel) {
        ID = parcel.readInt();
        Quantity = parcel.readDouble();
        User = parcel.readString();
        Post = parcel.readString();
        CreatedDate = parcel.readString();
        ProductName=parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeDouble(Quantity);
        dest.writeString(User);
        dest.writeString(Post);
        dest.writeString(CreatedDate);
        dest.writeString(ProductName);
    }

    /**
     * Android looks up this static CREATOR when unparceling. createFromParcel hands the Parcel to
     * the Parcel constructor, and newArray sizes typed arrays.
     */
    public static final Parcelable.Creator<OutStockItem> CREATOR = new Creator<OutStockItem>() {
        @Override
        public OutStockItem createFromParcel(Parcel source) {
            return new OutStockItem(source);
        }

        @Override
        public OutStockItem[] newArray(int size) {
            return new OutStockItem[size];
        }
    };

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public double getQuantity() {
        return Quantity;
    }

    public void setQuantity(double quantity) {
        Quantity = quantity;
    }

    public String getUser() {
        return User;
    }

    public void setUser(String user) {
        User = user;
    }

    public String getPost() {
        return Post;
    }

    public void setPost(String post) {
        Post = post;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }
}
