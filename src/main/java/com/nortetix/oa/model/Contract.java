/*
 * Holds one contract's ID, name, sign and expiry dates, contact details, remark and amount, and
 * flattens them to an Android Parcel and back. The no-argument constructor sets both dates to the
 * current day as text. The Parcel constructor and writeToParcel share a fixed field order that
 * puts Amount last, after the finance contact fields, rather than where it is declared.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Contract implements Parcelable {
	int ID;
	String Name;
	String SignDate;
	String ExpiredDate;
	String Contact;
	String Phone;
	float Amount;
	String Remark;
	String FinanceContact;
	String FinancePhone;
	
	public Contract(){
		// SimpleDateFormat uses the device's default time zone, so the date is the local day. The
		// pattern gives a four-digit year, a two-digit month and a two-digit day, joined by
		// hyphens.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SignDate = sdf.format(new Date());
		ExpiredDate = sdf.format(new Date());
	}
	/**
	 * Mirrors writeToParcel: one int, eight strings, then the float. Amount must stay last to
	 * match.
	 */
	public Contract(Parcel source){
		ID = source.readInt();
		Name = source.readString();
		SignDate = source.readString();
		ExpiredDate = source.readString();
		Contact = source.readString();
		Phone = source.readString();
		Remark = source.readString();
		FinanceContact = source.readString();
		FinancePhone = source.readString();
		Amount = source.readFloat();
	}
	/**
	 * ContractMsg's readParcelable locates this field to rebuild the Contract nested inside its
	 * parcel.
	 */
	public static final Parcelable.Creator<Contract> CREATOR = new Parcelable.Creator<Contract>() {
		@Override
		public Contract createFromParcel(Parcel source) {
			return new Contract(source);
		}

		@Override
		public Contract[] newArray(int size) {
			return new Contract[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Amount is written after the strings even though it is declared before Remark. The Parcel
	 * constructor follows this method's order, not the declaration order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ID);
		dest.writeString(Name);
		dest.writeString(SignDate);
		dest.writeString(ExpiredDate);
		dest.writeString(Contact);
		dest.writeString(Phone);
		dest.writeString(Remark);
		dest.writeString(FinanceContact);
		dest.writeString(FinancePhone);
		dest.writeFloat(Amount);
	}
	public int getID() {
		return ID;
	}
	public String getName() {
		return Name;
	}
	public String getSignDate() {
		return SignDate;
	}
	public String getExpiredDate() {
		return ExpiredDate;
	}
	public String getContact() {
		return Contact;
	}
	public String getPhone() {
		return Phone;
	}
	public String getRemark() {
		return Remark;
	}	
	public float getAmount() {
		return Amount;
	}
	public void setID(int ID) {
		this.ID = ID;
	}
	public void setName(String name) {
		Name = name;
	}
	public void setSignDate(String signDate) {
		SignDate = signDate;
	}
	public void setExpiredDate(String expiredDate) {
		ExpiredDate = expiredDate;
	}
	public void setContact(String contact) {
		Contact = contact;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	/**
	 * Amount is stored as a float, which holds about seven significant decimal digits, and it
	 * travels through the parcel as a float.
	 */
	public void setAmount(float amount) {
		Amount = amount;
	}
	public String getFinanceContact() {
		return FinanceContact;
	}
	public void setFinanceContact(String financeContact) {
		FinanceContact = financeContact;
	}
	public String getFinancePhone() {
		return FinancePhone;
	}
	public void setFinancePhone(String financePhone) {
		FinancePhone = financePhone;
	}
	

}
