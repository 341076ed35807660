/*
 * Carries a new tour record and flattens it into an Android Parcel for passing between components.
 * The record holds a location, an address, a remark, a photo path, and user, field and tag ids.
 */
package com.nortetix.oa.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class TourAddDTO implements Parcelable {
    public double lat;
    public double lng;
    public String addr;
    public String remark;
    public String photoPath;

    public int user;
    public int field;
    public int tag;

    public TourAddDTO() {
    }

    /**
     * Order matters: two doubles, three strings, then three ints, exactly as writeToParcel emits
     * them. A new field has to be added at the same position on both sides.
     */
    public TourAddDTO(Parcel src) {
        lat = src.readDouble();
        lng = src.readDouble();
        addr = src.readString();
        remark = src.readString();
        photoPath = src.readString();
        user = src.readInt();
        field = src.readInt();
        tag = src.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(addr);
        dest.writeString(remark);
        dest.writeString(photoPath);
        dest.writeInt(user);
        dest.writeInt(field);
        dest.writeInt(tag);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances and typed arrays.
     */
    public static final Creator<TourAddDTO> CREATOR = new Creator<TourAddDTO>() {
        @Override
        public TourAddDTO createFromParcel(Parcel source) {
            return new TourAddDTO(source);
        }

        @Override
        public TourAddDTO[] newArray(int size) {
            return new TourAddDTO[size];
        }
    };
}
