/*
 * Holds a long ordering value plus six strings: photo, on-time, on-address, off-time, off-address
 * and off-photo. It round-trips them through a Parcel, and the constructors, getters and setters
 * give plain field access. writeToParcel and the Parcel constructor handle the long first and then
 * the strings in declaration order; both must be kept in step.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SignItemDetail implements Parcelable {
    long OrderField;
    /**
     * The six strings share one declaration. Their Parcel order is the order listed here.
     */
    String photo,OnTime,OnAddr,OffTime,OffAddr,OffPhoto;

    public SignItemDetail() {
    }

    /**
     * Arguments follow the field order, with the long orderField first and offPhoto last.
     */
    public SignItemDetail(long orderField, String photo, String onTime, String onAddr, String offTime, String offAddr, String offPhoto) {
        OrderField = orderField;
        this.photo = photo;
        OnTime = onTime;
        OnAddr = onAddr;
        OffTime = offTime;
        OffAddr = offAddr;
        OffPhoto = offPhoto;
    }


    /**
     * Reads the long with readLong before any string, mirroring writeLong in writeToParcel.
     */
    public SignItemDetail(Parcel parcel) {
        OrderField=parcel.readLong();
        photo=parcel.readString();
        OnTime=parcel.readString();
        OnAddr=parcel.readString();
        OffTime=parcel.readString();
        OffAddr=parcel.readString();
        OffPhoto=parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(OrderField);
        dest.writeString(photo);
        dest.writeString(OnTime);
        dest.writeString(OnAddr);
        dest.writeString(OffTime);
        dest.writeString(OffAddr);
        dest.writeString(OffPhoto);
    }

    /**
     * The Creator is a raw type, so createFromParcel returns Object; newArray builds a
     * SignItemDetail[].
     */
    public static final Parcelable.Creator CREATOR=new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            // Code calling this Creator directly receives an Object and must cast it to
            // SignItemDetail.
            return new SignItemDetail(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new SignItemDetail[size];
        }
    };

    /**
     * OrderField is a long and goes through a Parcel as a long, so values above the int range
     * survive parceling.
     */
    public long getOrderField() {
        return OrderField;
    }

    public void setOrderField(long orderField) {
        OrderField = orderField;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getOnTime() {
        return OnTime;
    }

    public void setOnTime(String onTime) {
        OnTime = onTime;
    }

    public String getOnAddr() {
        return OnAddr;
    }

    public void setOnAddr(String onAddr) {
        OnAddr = onAddr;
    }

    public String getOffTime() {
        return OffTime;
    }

    public void setOffTime(String offTime) {
        OffTime = offTime;
    }

    public String getOffAddr() {
        return OffAddr;
    }

    public void setOffAddr(String offAddr) {
        OffAddr = offAddr;
    }

    public String getOffPhoto() {
        return OffPhoto;
    }

    public void setOffPhoto(String offPhoto) {
        OffPhoto = offPhoto;
    }

}
