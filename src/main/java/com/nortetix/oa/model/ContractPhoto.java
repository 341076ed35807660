/*
 * Pairs a photo ID with a file path and carries both through a Parcel.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContractPhoto implements Parcelable {
	public int ContractPhotoID;
	public String FilePath;

	/**
	 * This is the only constructor, so instances come only from a Parcel. It reads the int, then
	 * the string, matching writeToParcel.
	 */
	public ContractPhoto(Parcel source) {
		ContractPhotoID = source.readInt();
		FilePath = source.readString();
	}

	public static final Parcelable.Creator<ContractPhoto> CREATOR = new Parcelable.Creator<ContractPhoto>() {
		@Override
		public ContractPhoto createFromParcel(Parcel source) {
			return new ContractPhoto(source);
		}

		@Override
		public ContractPhoto[] newArray(int size) {
			return new ContractPhoto[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ContractPhotoID);
		dest.writeString(FilePath);
	}

	/**
	 * Exposes ContractPhotoID under a shorter name. The field itself is also public.
	 */
	public int getPhotoID() {
		return ContractPhotoID;
	}

	public String getFilePath() {
		return FilePath;
	}

}
