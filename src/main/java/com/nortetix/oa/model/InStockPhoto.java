/*
 * Holds a picture ID, the ID of a purchase sub-order and a file URL, carried between components as
 * a Parcelable. The fields are public and have no getters or setters.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InStockPhoto implements Parcelable {
	public int PicID;
	public int PurchaseSubOrderID;
	public String FileUrl;
	
	public InStockPhoto(){
		
	}

	/**
	 * Reads two ints, then the string, in the order writeToParcel writes them. Swapping the two
	 * int reads would silently exchange the IDs.
	 */
	public InStockPhoto(Parcel source) {
		this.PicID = source.readInt();
		this.PurchaseSubOrderID = source.readInt();
		this.FileUrl= source.readString();
	}

	public static final Parcelable.Creator<InStockPhoto> CREATOR = new Parcelable.Creator<InStockPhoto>() {
		@Override
		public InStockPhoto createFromParcel(Parcel source) {
			return new InStockPhoto(source);
		}

		@Override
		public InStockPhoto[] newArray(int size) {
			return new InStockPhoto[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.PicID);
		dest.writeInt(this.PurchaseSubOrderID);
		dest.writeString(this.FileUrl);
	}
}
