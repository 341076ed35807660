/*
 * Retrofit service to list all meetings, list a user's meetings and sign that user in to one, each
 * asynchronous through a Callback. The user id goes under the query key user.
 */
package com.nortetix.oa.rest;

import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.Meeting;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface MeetingAPI
{
	//会议列表
	@GET("/meeting/ListMeetings")
	void listMeeting(Callback<ArrayList<Meeting>> callback);
	
	//待签到
	@GET("/meeting/MyMeetings")
	void myMeetings(@Query("user") int userId, Callback<ArrayList<Meeting>> callback);
	
	//签到
	@GET("/meeting/CheckMeeting")
	void checkMeeting(@Query("user") int userId, @Query("meetingId") int meetingId, Callback<OpResult> callback);
}
