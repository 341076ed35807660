/*
 * Represents an order header with ID, status code and text, in-stock status, creation date, a
 * Field string and a float amount, plus a list of PurchaseOrderItem. writeToParcel writes the
 * header fields and then the item list with writeTypedList. Each item writes its own product and
 * OutStockItem list, so one Parcel carries the whole nested tree. The Parcel constructor reads it
 * back in the same order.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PurchaseOrder implements Parcelable {
    int PurchaseID;
    int StatusCode;
    String User;
    String Status;
    String InStockStatus;
    String CreateDate;
    String Field;
    float Amount;

    public PurchaseOrder() {
    }

    /**
     * Null for orders made with the no-arg constructor, since no setter exists here. It is always
     * a non-null list after unparceling.
     */
    ArrayList<PurchaseOrderItem> items;

    public PurchaseOrder(Parcel parcel) {
        PurchaseID = parcel.readInt();
        StatusCode = parcel.readInt();
        // Field is read third, between StatusCode and User, rather than in declaration order.
        // writeToParcel writes it in the same position, so the two stay aligned.
        Field = parcel.readString();
        User = parcel.readString();
        Status = parcel.readString();
        InStockStatus = parcel.readString();
        CreateDate = parcel.readString();
        Amount = parcel.readFloat();
        // A fresh list is created before readTypedList fills it using PurchaseOrderItem.CREATOR.
        items=new ArrayList<>();
        parcel.readTypedList(items,PurchaseOrderItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(PurchaseID);
        dest.writeInt(StatusCode);
        dest.writeString(Field);
        dest.writeString(User);
        dest.writeString(Status);
        dest.writeString(InStockStatus);
        dest.writeString(CreateDate);
        dest.writeFloat(Amount);
        dest.writeTypedList(items);
    }

    public static final Creator<PurchaseOrder> CREATOR = new Creator<PurchaseOrder>() {
        @Override
        public PurchaseOrder createFromParcel(Parcel source) {
            return new PurchaseOrder(source);
        }

        @Override
        public PurchaseOrder[] newArray(int size) {
            return new PurchaseOrder[size];
        }
    };

    public int getPurchaseID() {
        return PurchaseID;
    }

    public int getStatusCode() {
        return StatusCode;
    }

    public String getField() {
        return Field;
    }

    public String getUser() {
        return User;
    }

    public String getStatus() {
        return Status;
    }

    public String getInStockStatus() {
        return InStockStatus;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public float getAmount() {
        return Amount;
    }

    /**
     * Returns the field itself, so changes a caller makes to the list change this order's items.
     */
    public ArrayList<PurchaseOrderItem> getItems() {
        return items;
    }

}
