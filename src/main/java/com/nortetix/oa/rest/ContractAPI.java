/*
 * Retrofit service for contracts and their follow-ups, photos and reminder messages, covering
 * list, add, delete and handle calls. Each call is asynchronous and passes a list, or an OpResult
 * for changes, to its Callback. uploadFile is the only multipart request; the other POSTs are
 * form-encoded.
 */
package com.nortetix.oa.rest;

import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.Contract;
import com.nortetix.oa.model.ContractFollowup;
import com.nortetix.oa.model.ContractMsg;
import com.nortetix.oa.model.ContractPhoto;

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
 * Dates such as SignDate, ExpiredDate, StartDate and EndDate are plain Strings, so the caller sets
 * their format and nothing here checks it. Field names go on the wire exactly as written, so
 * FollowupId in deleteFollowup and FollowupID in addFollowup are distinct keys; keep each spelling
 * when editing. addContract sends Amount as a float, which holds about seven significant digits.
 */
public interface ContractAPI
{
	//添加合同
	@FormUrlEncoded
	@POST("/contract/AddContract")
	void addContract(@Field("ID") int ID,
		  			 @Field("Name") String Name,
		  		     @Field("SignDate") String SignDate,
		  		 	 @Field("ExpiredDate") String ExpiredDate,
		  		 	 @Field("Amount") float Amount,
		  		 	 @Field("Contact") String Contact,
		  		     @Field("Phone") String Phone,
		  		     @Field("FinanceContact") String financeContact,
		  		     @Field("FinancePhone") String financePhone,
		  		     @Field("Remark") String Remark,
		  		     Callback<OpResult> callback);
	
	//合同列表
	@GET("/contract/ListContracts")
	void contractList(Callback<ArrayList<Contract>> callback);
	
	//合同跟踪列表
	@GET("/contract/ListContractFollowup")
	void contractFollowupList(@Query("contractId")int contractId, Callback<ArrayList<ContractFollowup>> callback); 
	
	//添加合同跟踪
	@FormUrlEncoded
	@POST("/contract/AddFollowup")
	void addFollowup(@Field("FollowupID") int followupId,
		 @Field("ContractID") int contractId,
		 @Field("StartDate") String startDate, 
		 @Field("EndDate") String endDate,
		 @Field("Followers") String Followers,
		 @Field("Remark") String Remark,
		 Callback<OpResult> callback);
	
	//删除跟踪
	@FormUrlEncoded
	@POST("/contract/DeleteFollowup")
	void deleteFollowup(@Field("FollowupId") int followupId, Callback<OpResult> callback);
	
	//照片列表
	@GET("/contract/ListContractPhotos")
	void contractPhotos(@Query("contractId") int contractId, Callback<ArrayList<ContractPhoto>> callback);
	
	//提交图片
	@Multipart
	@POST("/contract/UploadPhoto") 
	void uploadFile(@Part("contractId") int contractId, @Part("photo") TypedFile photo, Callback<OpResult> callback);
	
	//删除图片
	@FormUrlEncoded
	@POST("/contract/DeletePhoto")
	void deletePhoto(@Field("ID") int ID, Callback<OpResult> callback);
	
	//合同提醒列表
	@GET("/contract/ListContractMsgs")
	void contractMsgList(Callback<ArrayList<ContractMsg>> callback);
	
	//合同提醒操作
	@FormUrlEncoded
	@POST("/contract/HandleContractMsg")
	void handleMsg(@Field("MsgID") int msgId, Callback<OpResult> callback);
}
