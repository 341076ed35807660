/*
 * Nine values travel in a fixed order: two doubles, two strings, two ints and three strings, and
 * the Parcel constructor must mirror writeToParcel exactly, since a Parcel keeps no field names
 * and a mismatch reads bytes as the wrong type. Setters cover position, tag, address, user id,
 * field id and photo path, the values a new record is built from. User and CreateTime have only
 * getters here, so within this class they are set only by unparcelling.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable patrol record. While posting, ImageUrl holds the local photo path; in lists it is a
 * server path relative to Constant.BASE_URL.
 */
public class Patrol implements Parcelable {
    /**
     * Written with writeDouble, so coordinates keep full double precision across the parcel.
     */
    double Lat;
    double Lng;
    String Tag;
    String Addr;
    /**
     * Both ids stay 0 on a new Patrol until their setters run.
     */
    int UserID;
    int FieldID;
    String ImageUrl;
    String User;
    String CreateTime;

    /**
     * Leaves numbers at 0 and strings null, so a record posted without setLat and setLng reports
     * position 0, 0.
     */
    public Patrol() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Patrol(Parcel in) {
        // Must match writeToParcel: Lat, Lng, Tag, Addr, UserID, FieldID, ImageUrl, User,
        // CreateTime.
        Lat = in.readDouble();
        Lng = in.readDouble();
        Tag = in.readString();
        Addr = in.readString();
        UserID = in.readInt();
        FieldID = in.readInt();
        ImageUrl = in.readString();
        User = in.readString();
        CreateTime = in.readString();
    }

    public static final Parcelable.Creator<Patrol> CREATOR = new Parcelable.Creator<Patrol>() {
        @Override
        public Patrol createFromParcel(Parcel source) {
            return new Patrol(source);
        }

        @Override
        public Patrol[] newArray(int size) {
            return new Patrol[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(Lat);
        dest.writeDouble(Lng);
        dest.writeString(Tag);
        dest.writeString(Addr);
        dest.writeInt(UserID);
        dest.writeInt(FieldID);
        dest.writeString(ImageUrl);
        dest.writeString(User);
        dest.writeString(CreateTime);
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLng() {
        return Lng;
    }

    public void setLng(double lng) {
        Lng = lng;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public String getAddr() {
        return Addr;
    }

    public void setAddr(String addr) {
        Addr = addr;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public int getFieldID() {
        return FieldID;
    }

    public void setFieldID(int fieldID) {
        FieldID = fieldID;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getUser() {
        return User;
    }

    public String getCreateTime() {
        return CreateTime;
    }
}
