/*
 * Holds one file record (id, type code, length, operation code, path and name) and carries it
 * between Android components as a Parcelable. The Parcel constructor rebuilds exactly what
 * writeToParcel writes, in the same order, and CREATOR is how Android reaches that constructor.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskFile implements Parcelable
{
	public static final Parcelable.Creator<TaskFile> CREATOR = new Parcelable.Creator<TaskFile>()
  	{
  		@Override
	    public TaskFile createFromParcel(Parcel source) 
	    {
	    	return new TaskFile(source);
	    }
	
	    @Override
	    public TaskFile[] newArray(int size) 
	    {
	    	return new TaskFile[size];
	    }
	};
	
	/**
	 * value() gives the int kept in OpType. For example, Submit.value() is 1. Nothing here maps an
	 * int back to a constant, so unknown codes stay plain ints.
	 */
	public enum OperationType
	{
		Check(0),
		Submit(1),
		Publish(2);
		
		private int opType;
		
		private OperationType(int op)
		{
			opType = op;
		}
		
		public int value()
		{
			return opType;
		}
	}
	
	public enum FileType
	{
		Audio(0), 
		Photo(1);
		
		private int type;
		
		private FileType(int v)
		{
			type = v;
		}

		public int value()
		{
			return type;
		}
	}
	
	private int FileID;
	private int Type;
	private int Length;
	private int OpType;
	private String FilePath;
	private String Name;
	
	public TaskFile()
	{
		
	}
	
	/**
	 * FileID, Type and OpType stay 0 until the setters run, and 0 equals Audio.value() and
	 * Check.value(). The duration goes into Length.
	 */
	public TaskFile(String name, String path, int duration)
	{
		Name = name;
		FilePath = path;
		Length = duration;
	}
	
	/**
	 * Must read four ints, then FilePath and Name, mirroring writeToParcel. Swapping any two reads
	 * shifts every later value.
	 */
	public TaskFile(Parcel in)
	{
		FileID = in.readInt();
		Type = in.readInt();
		Length = in.readInt();
		OpType = in.readInt();
		FilePath = in.readString();
		Name = in.readString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(FileID);
		dest.writeInt(Type);
		dest.writeInt(Length);
		dest.writeInt(OpType);
		dest.writeString(FilePath);
		dest.writeString(Name);
	}
	
	public int getFileID()
	{
		return FileID;
	}

	public void setFileID(int fileID)
	{
		FileID = fileID;
	}

	public int getType()
	{
		return Type;
	}

	public void setType(int type)
	{
		Type = type;
	}

	public String getFilePath()
	{
		return FilePath;
	}

	public void setFilePath(String filePath)
	{
		FilePath = filePath;
	}

	public String getName()
	{
		return Name;
	}

	public void setName(String name)
	{
		Name = name;
	}

	public int getLength()
	{
		return Length;
	}

	public void setLength(int length)
	{
		Length = length;
	}

	public int getOpType()
	{
		return OpType;
	}

	public void setOpType(int opType)
	{
		OpType = opType;
	}	
}
