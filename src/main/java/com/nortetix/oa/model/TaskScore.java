/*
 * Holds one score entry (location, remark, time, scorer name, score value and scorer id) as a
 * Parcelable. A static helper shows a score by setting an ImageView's drawable. Parceling writes
 * four strings then two ints, and the Parcel constructor reads them back in that order.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.nortetix.oa.R;

public class TaskScore implements Parcelable
{
	public static final Parcelable.Creator<TaskScore> CREATOR = new Parcelable.Creator<TaskScore>()
  	{
  		@Override
	    public TaskScore createFromParcel(Parcel source) 
	    {
	    	return new TaskScore(source);
	    }
	
	    @Override
	    public TaskScore[] newArray(int size) 
	    {
	    	return new TaskScore[size];
	    }
	};
	
	/*
	<summary>
	位置
	</summary>
	*/
	String Addr;
	
	/*
	<summary>
	备注
	</summary>
	*/
	String Remark;
	
	/*
	<summary>
	评分时间
	</summary>
	*/
	String ScoreTime;
	
	/*
	<summary>
	评分人
	</summary>
	*/
	String User;
	
	/*
	<summary>
	评分结果
	</summary>
	*/
	int Score;
	
	/*
	<summary>
	评分人
	</summary>
	*/
	int UserID;
	
	/**
	 * The Task.SCORE_* case labels must be compile-time int constants. A score matching none of
	 * them leaves the view's current image as it was, so a reused view keeps its old picture. iv
	 * is only dereferenced when a case matches.
	 */
	public static void setScoreStatus(ImageView iv, int score)
	{
		switch(score)
		{
			case Task.SCORE_RED:iv.setImageResource(R.drawable.red_dot);break;
			case Task.SCORE_YELLOW:iv.setImageResource(R.drawable.yellow_dot);break;
			case Task.SCORE_GREEN:iv.setImageResource(R.drawable.green_dot);break;
			default:break;
		}
	}
	
	public TaskScore()
	{
		
	}
	
	/**
	 * Any change in read order here must also be made in writeToParcel, or fields receive each
	 * other's values.
	 */
	public TaskScore(Parcel in)
	{
		Addr = in.readString();
		Remark = in.readString();
		ScoreTime = in.readString();
		User = in.readString();
		Score = in.readInt();
		UserID = in.readInt();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(Addr);
		dest.writeString(Remark);
		dest.writeString(ScoreTime);
		dest.writeString(User);
		dest.writeInt(Score);
		dest.writeInt(UserID);
	}
	
	public String getAddr()
	{
		return Addr;
	}

	public void setAddr(String addr)
	{
		Addr = addr;
	}

	public String getRemark()
	{
		return Remark;
	}

	public void setRemark(String remark)
	{
		Remark = remark;
	}

	public String getScoreTime()
	{
		return ScoreTime;
	}

	public void setScoreTime(String scoreTime)
	{
		ScoreTime = scoreTime;
	}

	public String getUser()
	{
		return User;
	}

	public void setUser(String user)
	{
		User = user;
	}

	public int getScore()
	{
		return Score;
	}

	public void setScore(int score)
	{
		Score = score;
	}

	public int getUserID()
	{
		return UserID;
	}

	public void setUserID(int userID)
	{
		UserID = userID;
	}
}
