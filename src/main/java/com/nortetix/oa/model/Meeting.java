/*
 * A meeting and its nested attendee and file lists are packed into a Parcel so they can travel in
 * intents and bundles. writeToParcel writes the five scalar fields and then the two lists, and the
 * Parcel constructor reads them back in that order, handing each list element to
 * MeetingAttendee.CREATOR or MeetingFile.CREATOR. The getters return the stored lists themselves,
 * so a caller that changes them changes this meeting.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable meeting with its attendees and files. Date is "yyyy-MM-dd HH:mm".
 */
public class Meeting implements Parcelable {
    int MeetingID;
    String Subject;
    /**
     * Kept as the server string; nothing here parses it.
     */
    String Date;
    String Location;
    String Remark;
    ArrayList<MeetingAttendee> Attendees;
    ArrayList<MeetingFile> Files;

    /**
     * Unlike the Parcel constructor, leaves both lists null until something assigns them.
     */
    public Meeting() {
    }

    /**
     * Reads in the order writeToParcel writes. Both lists are created before readTypedList fills
     * them, so they are never null after unparcelling.
     */
    public Meeting(Parcel in) {
        MeetingID = in.readInt();
        Subject = in.readString();
        Date = in.readString();
        Location = in.readString();
        Remark = in.readString();
        Attendees = new ArrayList<MeetingAttendee>();
        in.readTypedList(Attendees, MeetingAttendee.CREATOR);
        Files = new ArrayList<MeetingFile>();
        in.readTypedList(Files, MeetingFile.CREATOR);
    }

    public static final Parcelable.Creator<Meeting> CREATOR = new Parcelable.Creator<Meeting>() {
        @Override
        public Meeting createFromParcel(Parcel source) {
            return new Meeting(source);
        }

        @Override
        public Meeting[] newArray(int size) {
            return new Meeting[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(MeetingID);
        dest.writeString(Subject);
        dest.writeString(Date);
        dest.writeString(Location);
        dest.writeString(Remark);
        // Each element is written by its own writeToParcel, so the element classes must keep their
        // own read and write order in step.
        dest.writeTypedList(Attendees);
        dest.writeTypedList(Files);
    }

    public String getSubject() {
        return Subject;
    }

    public String getDate() {
        return Date;
    }

    public String getLocation() {
        return Location;
    }

    public String getRemark() {
        return Remark;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<MeetingAttendee> getAttendees() {
        return Attendees;
    }

    public ArrayList<MeetingFile> getFiles() {
        return Files;
    }
}
