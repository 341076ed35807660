/*
 * Bundles a user ID, a record ID, a check status, six text fields, an amount and a list of
 * ExpenseCheckingStep objects so they can cross Android component boundaries as a Parcelable. A
 * Parcel holds no field names, so writeToParcel and the Parcel constructor must walk the fields in
 * the same order. CREATOR hands each incoming parcel to that constructor.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Borrow implements Parcelable {
	int UserID;
	int BorrowID;
	int CheckStatus;
	String User;
	String Reason;
	String PhotoPath;
	String CreateTime;
	String SeqNo;
	String CheckResult;
	double Amount;
	ArrayList<ExpenseCheckingStep> Steps;

	public Borrow() {

	}

	/**
	 * Reads the fields in exactly the sequence writeToParcel wrote them: three ints, six strings,
	 * one double, then the typed list. Moving any read shifts every value after it.
	 */
	public Borrow(Parcel source) {
		this.UserID = source.readInt();
		this.BorrowID = source.readInt();
		this.CheckStatus = source.readInt();
		this.User = source.readString();
		this.Reason = source.readString();
		this.PhotoPath = source.readString();
		this.CreateTime = source.readString();
		this.SeqNo = source.readString();
		this.CheckResult = source.readString();
		this.Amount = source.readDouble();
		// readTypedList fills a list that is passed in, so an empty list is created first. Each
		// element is rebuilt by ExpenseCheckingStep.CREATOR.
		Steps = new ArrayList<ExpenseCheckingStep>();
		source.readTypedList(Steps, ExpenseCheckingStep.CREATOR);
	}

	/**
	 * Parcel and Intent code use this to rebuild Borrow objects and arrays of them.
	 */
	public static final Parcelable.Creator<Borrow> CREATOR = new Parcelable.Creator<Borrow>() {
		@Override
		public Borrow createFromParcel(Parcel source) {
			return new Borrow(source);
		}

		@Override
		public Borrow[] newArray(int size) {
			return new Borrow[size];
		}
	};

	/**
	 * Zero tells the platform that no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here defines the stream layout. Any new field must be written and read at the same
	 * position in both methods.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.UserID);
		dest.writeInt(this.BorrowID);
		dest.writeInt(this.CheckStatus);
		dest.writeString(this.User);
		dest.writeString(this.Reason);
		dest.writeString(this.PhotoPath);
		dest.writeString(this.CreateTime);
		dest.writeString(this.SeqNo);
		dest.writeString(this.CheckResult);
		dest.writeDouble(this.Amount);
		// Each step is flattened by its own writeToParcel, so that class must keep its layout
		// matched to its own Parcel constructor.
		dest.writeTypedList(this.Steps);
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public int getBorrowID() {
		return BorrowID;
	}

	public void setBorrowID(int borrowID) {
		BorrowID = borrowID;
	}

	public int getCheckStatus() {
		return CheckStatus;
	}

	public void setCheckStatus(int checkStatus) {
		CheckStatus = checkStatus;
	}

	public String getUser() {
		return User;
	}

	public void setUser(String user) {
		User = user;
	}

	public String getReason() {
		return Reason;
	}

	public void setReason(String reason) {
		Reason = reason;
	}

	public String getPhotoPath() {
		return PhotoPath;
	}

	public void setPhotoPath(String photoPath) {
		PhotoPath = photoPath;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getSeqNo() {
		return SeqNo;
	}

	public void setSeqNo(String seqNo) {
		SeqNo = seqNo;
	}

	public String getCheckResult() {
		return CheckResult;
	}

	public void setCheckResult(String checkResult) {
		CheckResult = checkResult;
	}

	public double getAmount() {
		return Amount;
	}

	public void setAmount(double amount) {
		Amount = amount;
	}

	/**
	 * Returns the stored list itself, so callers that change it change this Borrow.
	 */
	public ArrayList<ExpenseCheckingStep> getSteps() {
		return Steps;
	}

	public void setSteps(ArrayList<ExpenseCheckingStep> steps) {
		Steps = steps;
	}

}
