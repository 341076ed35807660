/*
 * Holds one expense line (an ID, an amount, an item name and a remark) that is parcelled as part
 * of an Expense's item list.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpenseItem implements Parcelable {
	int ID;
	double Amount;
	String Item;
	String Remark;
	
	public ExpenseItem() {
		
	}
	/**
	 * Reads an int, a double, then two strings, the order writeToParcel uses. Expense relies on
	 * this through CREATOR when it reads its Items list.
	 */
	public ExpenseItem(Parcel source){
		this.ID = source.readInt();
		this.Amount = source.readDouble();
		this.Item = source.readString();
		this.Remark = source.readString();
	}
	/**
	 * Arguments come in the order name, remark, amount, and the name is stored in Item. ID is not
	 * set here, so it keeps Java's default of 0 until setID is called.
	 */
	public ExpenseItem(String name,String remark,double amount){
		this.Amount = amount;
		this.Item = name;
		this.Remark = remark;
	}
	public static final Parcelable.Creator<ExpenseItem> CREATOR = new Parcelable.Creator<ExpenseItem>() {  
		@Override
		public ExpenseItem createFromParcel(Parcel source) {  
			return new ExpenseItem(source);
		}

		@Override
		public ExpenseItem[] newArray(int size) {
			return new ExpenseItem[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ID);
		dest.writeDouble(this.Amount);
		dest.writeString(this.Item);
		dest.writeString(this.Remark);
	}
	public int getID() {
		return ID;
	}

	public double getAmount() {
		return Amount;
	}

	public void setAmount(double amount) {
		Amount = amount;
	}

	public String getItem() {
		return Item;
	}

	public String getRemark() {
		return Remark;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public void setItem(String item) {
		Item = item;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	
	
}
