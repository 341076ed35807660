/*
 * Holds the data for adding an expense, including a list of image paths, and round-trips it
 * through an Android Parcel. The Parcel constructor and writeToParcel must stay in step field by
 * field.
 */
package com.nortetix.oa.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExpenseAddDTO implements Parcelable {
    public int expenseId;
    public String items;
    public String amounts;
    public String remarks;
    public String field;
    public ArrayList<String> images;
    public String receiver;

    public ExpenseAddDTO() {
    }

    public ExpenseAddDTO(Parcel src) {
        expenseId = src.readInt();
        items = src.readString();
        amounts = src.readString();
        remarks = src.readString();
        field = src.readString();
        // The receiver is read before the image list because writeToParcel writes it before the
        // list; swapping either side would shift every later value.
        receiver = src.readString();
        // readStringList fills a list it is given rather than returning one, so an empty list is
        // created first.
        images = new ArrayList<>();
        src.readStringList(images);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(expenseId);
        dest.writeString(items);
        dest.writeString(amounts);
        dest.writeString(remarks);
        dest.writeString(field);
        dest.writeString(receiver);
        dest.writeStringList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExpenseAddDTO> CREATOR = new Creator<ExpenseAddDTO>() {
        @Override
        public ExpenseAddDTO createFromParcel(Parcel source) {
            return new ExpenseAddDTO(source);
        }

        @Override
        public ExpenseAddDTO[] newArray(int size) {
            return new ExpenseAddDTO[size];
        }
    };
}
