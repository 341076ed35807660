/*
 * writeToParcel and the Parcel constructor must keep the same order, FieldID then Name, because a
 * Parcel stores no field names and any mismatch shifts every later read.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable work site (field); toString gives the name for spinners.
 */
public class Field implements Parcelable {
    int FieldID;
    String Name;

    /**
     * Leaves FieldID at 0 and Name null.
     */
    public Field() {
    }

    /**
     * Reads FieldID then Name, as writeToParcel writes them.
     */
    public Field(Parcel in) {
        FieldID = in.readInt();
        Name = in.readString();
    }

    /**
     * Parcel looks up this public static field by the name CREATOR when unparcelling a Field or an
     * array of them.
     */
    public static final Parcelable.Creator<Field> CREATOR = new Parcelable.Creator<Field>() {
        @Override
        public Field createFromParcel(Parcel source) {
            return new Field(source);
        }

        @Override
        public Field[] newArray(int size) {
            return new Field[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(FieldID);
        dest.writeString(Name);
    }

    public int getFieldID() {
        return FieldID;
    }

    public String getName() {
        return Name;
    }

    @Override
    public String toString() {
        return Name;
    }
}
