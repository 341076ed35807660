/*
 * Describes one follow-up period linked to a contract by ContractID, with start and end dates,
 * followers and a remark, and moves it between Android components as a Parcelable. The fields are
 * public and also have getters and setters. The parcel layout is two ints followed by four
 * strings, read and written in the same order.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ContractFollowup implements Parcelable {
	public int FollowupID;
	public int ContractID;
	public String StartDate;
	public String EndDate;
	public String Followers;
	public String Remark;
	
	public ContractFollowup(){
		// Both dates start as the current local day in yyyy-MM-dd text, the same form Contract
		// uses, so they are equal until one is set.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		StartDate = sdf.format(new Date());
		EndDate = sdf.format(new Date());
	}
	
	/**
	 * Reads in the order writeToParcel writes: FollowupID, ContractID, then StartDate, EndDate,
	 * Followers and Remark.
	 */
	public ContractFollowup(Parcel source){
		FollowupID = source.readInt();
		ContractID = source.readInt();
		StartDate = source.readString();
		EndDate = source.readString();
		Followers = source.readString();
		Remark = source.readString();
	}
	public static final Parcelable.Creator<ContractFollowup> CREATOR = new Parcelable.Creator<ContractFollowup>() {
		@Override
		public ContractFollowup createFromParcel(Parcel source) {
			return new ContractFollowup(source);
		}

		@Override
		public ContractFollowup[] newArray(int size) {
			return new ContractFollowup[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Any new field must be appended here and in the Parcel constructor at the same point.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(FollowupID);
		dest.writeInt(ContractID);
		dest.writeString(StartDate);
		dest.writeString(EndDate);
		dest.writeString(Followers);
		dest.writeString(Remark);
	}

	public int getFollowupID() {
		return FollowupID;
	}

	public int getContractID() {
		return ContractID;
	}

	public String getStartDate() {
		return StartDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public String getFollowers() {
		return Followers;
	}

	public String getRemark() {
		return Remark;
	}

	public void setFollowupID(int followupID) {
		FollowupID = followupID;
	}

	public void setContractID(int contractID) {
		ContractID = contractID;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public void setFollowers(String followers) {
		Followers = followers;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}
	
	
}
