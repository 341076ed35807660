/*
 * Holds a product name, remark, service type, creation time and an int status, and moves them
 * through a Parcel. Apart from the constructors there are only getters. Objects hold real data
 * only after unparceling or direct field access within the package.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchaseItemService implements Parcelable {
    String ProductName;
    String Remark;
    String ServiceType;
    String CreateTime;

    public PurchaseItemService() {
    }

    /**
     * Status is an ordinary instance field even though it is declared after the no-arg
     * constructor. It is parcelled last, after the four strings.
     */
    int Status;

    public PurchaseItemService(Parcel parcel) {
        // Reads four strings and then the int Status, in the same order writeToParcel writes them.
        ProductName = parcel.readString();
        Remark = parcel.readString();
        ServiceType = parcel.readString();
        CreateTime = parcel.readString();
        Status = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ProductName);
        dest.writeString(Remark);
        dest.writeString(ServiceType);
        dest.writeString(CreateTime);
        dest.writeInt(Status);
    }

    public String getProductName() {
        return ProductName;
    }

    public String getRemark() {
        return Remark;
    }

    public String getServiceType() {
        return ServiceType;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public int getStatus() {
        return Status;
    }

    /**
     * Android uses this Creator to rebuild PurchaseItemService objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<PurchaseItemService> CREATOR = new Creator<PurchaseItemService>() {
        @Override
        public PurchaseItemService createFromParcel(Parcel source) {
            return new PurchaseItemService(source);
        }

        @Override
        public PurchaseItemService[] newArray(int size) {
            return new PurchaseItemService[size];
        }
    };
}
