/*
 * Records a user ID, a name and a check time for one attendee and moves them through a Parcel. The
 * fields are private and are reached through getters and setters.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingAttendee implements Parcelable{
	private int UserID;
	private String Name;
	private String CheckTime;
	
	public MeetingAttendee(){
		
	}
	
	/**
	 * Reads UserID, Name and CheckTime in the order writeToParcel writes them. A new field must be
	 * added at the same position in both methods.
	 */
	public MeetingAttendee(Parcel source){
		this.UserID = source.readInt();
		this.Name = source.readString();
		this.CheckTime = source.readString();
	}
	public static final Parcelable.Creator<MeetingAttendee> CREATOR = new Parcelable.Creator<MeetingAttendee>() {
		@Override
		public MeetingAttendee createFromParcel(Parcel source) {
			return new MeetingAttendee(source);
		}

		@Override
		public MeetingAttendee[] newArray(int size) {
			return new MeetingAttendee[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * flags is not consulted, so the layout is the same on every call.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(UserID);
		dest.writeString(Name);
		dest.writeString(CheckTime);
	}
	public int getUserID() {
		return UserID;
	}
	public String getName() {
		return Name;
	}
	public String getCheckTime() {
		return CheckTime;
	}
	public void setUserID(int userID) {
		UserID = userID;
	}
	public void setName(String name) {
		Name = name;
	}
	/**
	 * CheckTime is kept as text, so no format is checked when it is set.
	 */
	public void setCheckTime(String checkTime) {
		CheckTime = checkTime;
	}
	
	
	
	
}
