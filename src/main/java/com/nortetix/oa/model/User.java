/*
 * Parcelling writes UserID, Name and RealName and reads them back in that order. RealName has no
 * getter, so outside this class it only travels through the parcel.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable user: id, name and real name; toString gives the name for spinners.
 */
public class User implements Parcelable {
    int UserID;
    String Name;
    String RealName;

    /**
     * Leaves UserID at 0 and both names null.
     */
    public User() {
    }

    /**
     * Builds a user in code, without a parcel.
     */
    public User(int userID, String name, String realName) {
        UserID = userID;
        Name = name;
        RealName = realName;
    }

    /**
     * Reads UserID, Name and RealName in the order writeToParcel writes them.
     */
    public User(Parcel in) {
        UserID = in.readInt();
        Name = in.readString();
        RealName = in.readString();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(UserID);
        dest.writeString(Name);
        dest.writeString(RealName);
    }

    public int getUserID() {
        return UserID;
    }

    public String getName() {
        return Name;
    }

    @Override
    public String toString() {
        // Returns Name, not RealName, so spinners show the account name.
        return Name;
    }
}
