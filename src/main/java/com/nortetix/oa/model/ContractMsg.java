/*
 * Wraps a Contract with a message ID, a handling status and a creation time, and passes the whole
 * as one Parcelable with the contract nested inside.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContractMsg implements Parcelable{
	int MsgID;
	int HandleStatus;
	String CreateTime;
	Contract Contract;
	
	public ContractMsg(){
		
	}
	public ContractMsg(Parcel source){
		MsgID = source.readInt();
		HandleStatus = source.readInt();
		CreateTime = source.readString();
		// Contract.class names the type, not the field of the same name. Its class loader lets
		// readParcelable find Contract's CREATOR for the object that writeParcelable stored.
		Contract = source.readParcelable(Contract.class.getClassLoader());
	}
	public static final Parcelable.Creator<ContractMsg> CREATOR = new Parcelable.Creator<ContractMsg>() {
		@Override
		public ContractMsg createFromParcel(Parcel source) {
			return new ContractMsg(source);
		}

		@Override
		public ContractMsg[] newArray(int size) {
			return new ContractMsg[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(MsgID);
		dest.writeInt(HandleStatus);
		dest.writeString(CreateTime);
		// writeParcelable records the class name before the contract's fields, which
		// readParcelable needs in order to rebuild it. There are no setters, so these fields are
		// filled only by the Parcel constructor or by code in this package.
		dest.writeParcelable(Contract, flags);
	}
	public int getMsgID() {
		return MsgID;
	}
	public int getHandleStatus() {
		return HandleStatus;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public Contract getContract() {
		return Contract;
	}
	
	
}
