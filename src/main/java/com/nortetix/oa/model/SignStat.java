/*
 * Holds a check-in ID plus photo, user, days and date-zone strings, and parcels them as one int
 * followed by four strings. There is no no-arg constructor: instances come from the five-argument
 * constructor or from a Parcel through CREATOR. Getters and setters give plain field access.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SignStat implements Parcelable {
    int CheckInId;
    /**
     * Days and datezone are kept as strings, not numbers, and are parcelled as strings.
     */
    String photo,User,Days,datezone;


    /**
     * Arguments are assigned to the matching fields; nothing is checked or converted.
     */
    public SignStat(int checkInId, String photo, String user, String days, String datezone) {
        CheckInId = checkInId;
        this.photo = photo;
        User = user;
        Days = days;
        this.datezone = datezone;
    }

    public int getCheckInId() {
        return CheckInId;
    }

    public void setCheckInId(int checkInId) {
        CheckInId = checkInId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getUser() {
        return User;
    }

    public void setUser(String user) {
        User = user;
    }

    public String getDays() {
        return Days;
    }

    public void setDays(String days) {
        Days = days;
    }

    public String getDatezone() {
        return datezone;
    }

    public void setDatezone(String datezone) {
        this.datezone = datezone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes CheckInId first and then the strings in declaration order. The Parcel constructor
        // at the end of the class reads them in that order.
        dest.writeInt(CheckInId);
        dest.writeString(photo);
        dest.writeString(User);
        dest.writeString(Days);
        dest.writeString(datezone);
    }

    /**
     * A raw Creator, so results are typed as Object. newArray returns a SignStat[].
     */
    public static final Parcelable.Creator CREATOR=new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new SignStat(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new SignStat[size];
        }
    };

    /**
     * Declared after CREATOR, which calls it. It reads one int and then four strings, exactly as
     * writeToParcel writes them.
     */
    public SignStat(Parcel parcel) {
        CheckInId=parcel.readInt();
        photo=parcel.readString();
        User=parcel.readString();
        Days=parcel.readString();
        datezone=parcel.readString();
    }
}
