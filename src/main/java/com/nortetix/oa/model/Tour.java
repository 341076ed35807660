/*
 * Read-only tour record: the class sets its fields only in the Parcel constructor and exposes them
 * through getters, with no setters and no no-argument constructor. It crosses Android components
 * as one int followed by six strings.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Tour implements Parcelable
{
	int TourID;
	String User;
	String Field;
	String Addr;
	String PhotoUrl;
	String Remark;
	String CreateTime;
	
	public int getTourID()
	{
		return TourID;
	}

	public String getUser()
	{
		return User;
	}

	public String getField()
	{
		return Field;
	}

	public String getAddr()
	{
		return Addr;
	}

	public String getPhotoUrl()
	{
		return PhotoUrl;
	}

	public String getRemark()
	{
		return Remark;
	}

	public String getCreateTime()
	{
		return CreateTime;
	}

	/**
	 * Read order must match writeToParcel field for field. Six of the values are Strings, so a
	 * swap would not fail; it would quietly put one string into another's field.
	 */
	public Tour(Parcel in)
	{
		TourID = in.readInt();
		User = in.readString();
		Field = in.readString();
		Addr = in.readString();
		PhotoUrl = in.readString();
		Remark = in.readString();
		CreateTime = in.readString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(TourID);
		dest.writeString(User);
		dest.writeString(Field);
		dest.writeString(Addr);
		dest.writeString(PhotoUrl);
		dest.writeString(Remark);
		dest.writeString(CreateTime);
	}

	public static final Parcelable.Creator<Tour> CREATOR = new Creator<Tour>()
	{
		
		@Override
		public Tour[] newArray(int size)
		{
			return new Tour[size];
		}
		
		@Override
		public Tour createFromParcel(Parcel source)
		{
			return new Tour(source);
		}
	};

}
