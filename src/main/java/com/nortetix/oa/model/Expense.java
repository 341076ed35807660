/*
 * Gathers one expense record's header fields (IDs, status code and status text, sequence number,
 * pay status, user, date, amount, field name, receiver and an urgency flag) together with three
 * lists: photos, line items and checking steps. It moves all of this across Android components as
 * a Parcelable. Each nested list is flattened by its element class's own writeToParcel and rebuilt
 * through that class's CREATOR. The Parcel constructor and writeToParcel must keep the same order,
 * including isUrgent, which sits at the very end of the stream although it is declared third.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Expense implements Parcelable {
	int ExpenseID;
	int StatusCode;
	int isUrgent;
	String SeqNo;
	String PayStatus;
	String User;
	String CreateDate;
	double Amount;
	String Status;
	String FieldName;
	String Receiver;

	ArrayList<ExpensePhoto> Photos;
	ArrayList<ExpenseItem> Items;
	ArrayList<ExpenseCheckingStep> Steps;

	public Expense() {

	}

	/**
	 * The read order is two ints, four strings, a double, three strings, the three typed lists,
	 * then isUrgent. Reading isUrgent any earlier would shift every value after it.
	 */
	public Expense(Parcel source) {
		this.ExpenseID = source.readInt();
		this.StatusCode = source.readInt();
		this.SeqNo = source.readString();
		this.PayStatus = source.readString();
		this.User = source.readString();
		this.CreateDate = source.readString();
		this.Amount = source.readDouble();
		this.Status = source.readString();
		this.FieldName = source.readString();
		this.Receiver = source.readString();
		// readTypedList needs an existing list to fill, so each list is created just before it is
		// read. The lists come in the order photos, items, steps, matching writeToParcel.
		Photos = new ArrayList<ExpensePhoto>();
		source.readTypedList(Photos, ExpensePhoto.CREATOR);
		Items = new ArrayList<ExpenseItem>();
		source.readTypedList(Items, ExpenseItem.CREATOR);
		Steps = new ArrayList<ExpenseCheckingStep>();
		source.readTypedList(Steps, ExpenseCheckingStep.CREATOR);
		this.isUrgent = source.readInt();
		
	}

	public int getExpenseID() {
		return ExpenseID;
	}

	public int getStatusCode() {
		return StatusCode;
	}

	public String getSeqNo() {
		return SeqNo;
	}

	public String getPayStatus() {
		return PayStatus;
	}

	public String getUser() {
		return User;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public double getAmount() {
		return Amount;
	}

	public String getStatus() {
		return Status;
	}

	public String getFieldName() {
		return FieldName;
	}

	public String getReceiver() {
		return Receiver;
	}

	/**
	 * These getters return the stored lists themselves, so changes made by callers show in this
	 * Expense and in any parcel written from it later.
	 */
	public ArrayList<ExpensePhoto> getPhotos() {
		return Photos;
	}

	public ArrayList<ExpenseItem> getItems() {
		return Items;
	}

	public ArrayList<ExpenseCheckingStep> getSteps() {
		return Steps;
	}

	public static final Parcelable.Creator<Expense> CREATOR = new Parcelable.Creator<Expense>() {
		@Override
		public Expense createFromParcel(Parcel source) {
			return new Expense(source);
		}

		@Override
		public Expense[] newArray(int size) {
			return new Expense[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Defines the layout that the Parcel constructor reads back. isUrgent follows the lists here,
	 * so new fields appended after it leave existing positions unchanged.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ExpenseID);
		dest.writeInt(this.StatusCode);
		dest.writeString(this.SeqNo);
		dest.writeString(this.PayStatus);
		dest.writeString(this.User);
		dest.writeString(this.CreateDate);
		dest.writeDouble(this.Amount);
		dest.writeString(this.Status);
		dest.writeString(this.FieldName);
		dest.writeString(this.Receiver);
		dest.writeTypedList(this.Photos);
		dest.writeTypedList(this.Items);
		dest.writeTypedList(this.Steps);
		dest.writeInt(this.isUrgent);
	}

	public void setExpenseID(int expenseID) {
		ExpenseID = expenseID;
	}

	public void setStatusCode(int statusCode) {
		StatusCode = statusCode;
	}

	public void setSeqNo(String seqNo) {
		SeqNo = seqNo;
	}

	public void setUser(String user) {
		User = user;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public void setPayStatus(String payStatus) {
		PayStatus = payStatus;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public void setFieldName(String fieldName) {
		FieldName = fieldName;
	}

	public void setReceiver(String receiver) {
		Receiver = receiver;
	}

	public void setAmount(double amount) {
		Amount = amount;
	}

	public void setPhotos(ArrayList<ExpensePhoto> photos) {
		Photos = photos;
	}

	public void setItems(ArrayList<ExpenseItem> items) {
		Items = items;
	}

	public void setSteps(ArrayList<ExpenseCheckingStep> steps) {
		Steps = steps;
	}

	/**
	 * isUrgent is an int rather than a boolean. The code puts no range on it and passes any value
	 * through the parcel unchanged.
	 */
	public int getIsUrgent() {
		return isUrgent;
	}

	public void setIsUrgent(int isUrgent) {
		this.isUrgent = isUrgent;
	}

	
	

}
