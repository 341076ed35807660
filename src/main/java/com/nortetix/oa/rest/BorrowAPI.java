/*
 * Retrofit service for borrow requests: a user's own requests, the requests awaiting that user's
 * decision, posting a decision, and filing a new request with a photo. Every call is asynchronous
 * and reports through its Callback.
 */
package com.nortetix.oa.rest;

import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.Borrow;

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
 * addBorrow is multipart so the TypedFile can share one request with the other parts. Annotation
 * names are the exact wire keys.
 */
public interface BorrowAPI
{
	//我的借款
	@GET("/borrow/MyBorrows")
	void borrowList(@Query("userId") int userId, Callback<ArrayList<Borrow>> callback);
	
	//待审核借款
	@GET("/borrow/MyCheckingBorrows")
	void myCheckingBorrows(@Query("userId") int userId, @Query("status") int status, Callback<ArrayList<Borrow>> callback);
	
	//签批操作
	@FormUrlEncoded
	@POST("/borrow/CheckBorrow")
	void checkBorrow(@Field("userId") int userId,
		@Field("borrowId") int borrowId,
		@Field("checkingStatus") int checkingStatus,
		@Field("remark") String remark, 
		Callback<OpResult> callback);
	
	//借款申请
	@Multipart
	@POST("/borrow/AddBorrow")
	void addBorrow(@Part("BorrowID") int borrowID, 
		@Part("user") int userId, 
		@Part("Amount") double amount, 
		@Part("Reason") String Reason, 
		@Part("file") TypedFile photo, 
		Callback<OpResult> callback);
}
