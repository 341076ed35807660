/*
 * Carries one task plan, with ids, week index, check status, text fields and a list of check
 * results, between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * share one field order. The nested list goes through TaskPlanCheckStatus's own CREATOR, so that
 * type must itself be Parcelable.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TaskPlan implements Parcelable
{
	public static final Parcelable.Creator<TaskPlan> CREATOR = new Parcelable.Creator<TaskPlan>()
  	{
  		@Override
	    public TaskPlan createFromParcel(Parcel source) 
	    {
	    	return new TaskPlan(source);
	    }
	
	    @Override
	    public TaskPlan[] newArray(int size) 
	    {
	    	return new TaskPlan[size];
	    }
	};
	
	/**
	 * Package access lets other classes in this package read and write these fields directly,
	 * without going through the accessors.
	 */
	int TaskPlanID;
	int UserID;
	int WeekIndex;
	int CheckStatus;
	String Content;
	String Deadline;
	String User;
	
	ArrayList<TaskPlanCheckStatus> CheckResults;
	
	public TaskPlan()
	{
		
	}
	
	public TaskPlan(Parcel in)
	{
		TaskPlanID = in.readInt();
		UserID = in.readInt();
		WeekIndex = in.readInt();
		CheckStatus = in.readInt();
		// Strings come in as User, Content, Deadline, which is not their declaration order. What
		// matters is that writeToParcel uses the same order.
		User = in.readString();
		Content = in.readString();
		Deadline = in.readString();
		// A new list is created before readTypedList fills it, so CheckResults is never null on an
		// object rebuilt from a Parcel.
		CheckResults = new ArrayList<TaskPlanCheckStatus>();
		in.readTypedList(CheckResults, TaskPlanCheckStatus.CREATOR);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(TaskPlanID);
		dest.writeInt(UserID);
		dest.writeInt(WeekIndex);
		dest.writeInt(CheckStatus);
		dest.writeString(User);
		dest.writeString(Content);
		dest.writeString(Deadline);
		dest.writeTypedList(CheckResults);
	}
	
	public int getTaskPlanID()
	{
		return TaskPlanID;
	}

	public void setTaskPlanID(int taskPlanID)
	{
		TaskPlanID = taskPlanID;
	}

	public int getUserID()
	{
		return UserID;
	}

	public void setUserID(int userID)
	{
		UserID = userID;
	}

	public int getWeekIndex()
	{
		return WeekIndex;
	}

	public void setWeekIndex(int weekIndex)
	{
		WeekIndex = weekIndex;
	}

	public int getCheckStatus()
	{
		return CheckStatus;
	}

	public void setCheckStatus(int checkStatus)
	{
		CheckStatus = checkStatus;
	}
	
	public String getContent()
	{
		return Content;
	}

	public void setContent(String content)
	{
		Content = content;
	}

	public String getDeadline()
	{
		return Deadline;
	}

	public void setDeadline(String deadline)
	{
		Deadline = deadline;
	}
	
	public String getUser()
	{
		return User;
	}

	public void setUser(String user)
	{
		User = user;
	}

	public ArrayList<TaskPlanCheckStatus> getCheckResults()
	{
		return CheckResults;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show through getCheckResults.
	 */
	public void setCheckResults(ArrayList<TaskPlanCheckStatus> checkResults)
	{
		CheckResults = checkResults;
	}
}
