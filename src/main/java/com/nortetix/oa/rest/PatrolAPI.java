/*
 * Retrofit service for patrols: list records by field id or by user, read the latest patrol round,
 * add a round, and post one patrol point with coordinates, tag, address and photo. All calls are
 * asynchronous through a Callback.
 */
package com.nortetix.oa.rest;

import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.PatrolRoundDTO;
import com.nortetix.oa.model.Patrol;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * list and listByDate share the PatrolByField path and differ only in sending type or date as the
 * second query parameter. addPatrol is multipart so the photo travels in the same request as Lat,
 * Lng and the other parts.
 */
public interface PatrolAPI
{
	//各类巡更调用
	@GET("/Patrol/PatrolByField")
	void list(@Query("field") int field, @Query("type") int type, Callback<ArrayList<Patrol>> callback);

	//各类巡更调用
	@GET("/Patrol/PatrolByField")
	void listByDate(@Query("field") int field, @Query("date") String date, Callback<ArrayList<Patrol>> callback);

	//各类巡更调用
	@GET("/Patrol/PatrolByUser")
	void userList(@Query("user") int user, @Query("type") int type, Callback<ArrayList<Patrol>> callback);
	
	//最近一轮巡更
	@GET("/Patrol/LatestPatrolRound")
	void latestPatrolRound(@Query("userId") int userId, Callback<PatrolRoundDTO> callback);
	
	//添加巡更轮次
	@FormUrlEncoded
	@POST("/Patrol/AddPatrolRound")
	void addPatrolRound(@Field("userId") int userId, Callback<OpResult> callback);
		
	//发布一个巡更
	@Multipart
	@POST("/Patrol/AddPatrol")
	void addPatrol(
		@Part("Lat") double lat, 
		@Part("Lng") double lng,
		@Part("Tag") String tag,  
		@Part("Addr") String addr,
		@Part("UserID") int userId,
		@Part("FieldID") int fieldId, 
		@Part("file") TypedFile photo,
		Callback<OpResult> callback);
}
