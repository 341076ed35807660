/*
 * Pairs an ID with a file path for one photo in an Expense's photo list, parcelled through CREATOR
 * and writeToParcel.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpensePhoto implements Parcelable {
	int ID;
	String FilePath;
	
	public ExpensePhoto(){
		
	}
	
	/**
	 * Reads the int first, then the string, matching writeToParcel.
	 */
	public ExpensePhoto(Parcel source) {
		this.ID = source.readInt();
		this.FilePath = source.readString();
	}
	public static final Parcelable.Creator<ExpensePhoto> CREATOR = new Parcelable.Creator<ExpensePhoto>() {  
		@Override
		public ExpensePhoto createFromParcel(Parcel source) {  
			return new ExpensePhoto(source);
		}

		@Override
		public ExpensePhoto[] newArray(int size) {
			return new ExpensePhoto[size];
		}
	};
	/**
	 * There are no setters, so code outside this package fills these fields only from a Parcel.
	 */
	public int getID() {
		return ID;
	}
	public String getFilePath() {
		return FilePath;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ID);
		dest.writeString(this.FilePath);
	}
}
