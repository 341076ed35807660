/*
 * Records one checking step: who handled it, a status as text and as a number, the check date, the
 * step name and a remark. Borrow and Expense carry lists of these inside their own parcels. There
 * are no setters, so values are set only through the constructors.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpenseCheckingStep implements Parcelable {
	String UserName;
	String Status;
	String CheckDate;
	String StepName;
	String Remark;
	
	int StatusNumber;
	
	/**
	 * Borrow and Expense pass this to readTypedList to rebuild each step in their lists.
	 */
	public static final Parcelable.Creator<ExpenseCheckingStep> CREATOR = new Parcelable.Creator<ExpenseCheckingStep>() {  
		@Override
		public ExpenseCheckingStep createFromParcel(Parcel source) {  
			return new ExpenseCheckingStep(source);
		}

		@Override
		public ExpenseCheckingStep[] newArray(int size) {
			return new ExpenseCheckingStep[size];
		}
	};

	/**
	 * Reads five strings, then the int StatusNumber, in the same order writeToParcel writes them.
	 */
	public ExpenseCheckingStep(Parcel source) {
		this.UserName = source.readString();
		this.Status= source.readString();
		this.CheckDate= source.readString();
		this.StepName= source.readString();
		this.Remark= source.readString();
		this.StatusNumber = source.readInt();
	}
	
	public ExpenseCheckingStep(){
		
	}
	/**
	 * Sets every field directly, for building steps in code rather than from a Parcel.
	 */
	public ExpenseCheckingStep(String userName,String status,String checkDate,String stepName,String remark,int statusNumber){
		this.UserName = userName;
		this.Status = status;
		this.CheckDate = checkDate;
		this.StepName = stepName;
		this.Remark = remark;
		this.StatusNumber = statusNumber;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.UserName);
		dest.writeString(this.Status);
		dest.writeString(this.CheckDate);
		dest.writeString(this.StepName);
		dest.writeString(this.Remark);
		dest.writeInt(this.StatusNumber);
	}

	public String getUserName() {
		return UserName;
	}

	public String getStatus() {
		return Status;
	}

	public String getCheckDate() {
		return CheckDate;
	}

	public String getStepName() {
		return StepName;
	}

	public String getRemark() {
		return Remark;
	}

	public int getStatusNumber() {
		return StatusNumber;
	}
	
}
