/*
 * Retrofit service for expense claims: list own and pending claims, post approval decisions,
 * submit a claim, upload a file, view detail and delete.
 */
package com.nortetix.oa.rest;

import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.UploadFileRespDTO;
import com.nortetix.oa.model.Expense;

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
 * uploadFile has a return type and no Callback, so Retrofit runs it on the calling thread and
 * throws RetrofitError on failure; on Android it must run off the main thread. The other calls are
 * asynchronous. addExpense sends amounts, items, remarks and paths each as one String field, so
 * any list must be joined by the caller first.
 */
public interface ExpenseAPI
{
	//费用列表
	@GET("/expense/MyExpense")
	void myExpenses(@Query("userId") int userId, @Query("queryType") int queryType, Callback<ArrayList<Expense>> callback);

	//待签核
	@GET("/expense/MyCheckingExpense")
	void myCheckingExpenses(@Query("userId") int userId,@Query("status") int status, Callback<ArrayList<Expense>> callback);
	
	//签批操作
	@FormUrlEncoded
	@POST("/expense/CheckingProcess")
	void checkExpense(@Field("userId") int userId,
		   			  @Field("expenseId") int expenseId,
		   			  @Field("checkingStatus") int checkingStatus, 
		   			  @Field("remark") String remark,
		   			  @Field("isUrgent") int isUrgent, Callback<OpResult> callback);
	
	//费用申请
	@FormUrlEncoded
	@POST("/expense/AddExpense")
	void addExpense(@Field("ExpenseID") int expenseId, 
			@Field("user") int userId,
			@Field("amounts") String amounts,
			@Field("items") String items,
			@Field("remarks") String remarks,
			@Field("paths") String paths,
			@Field("field") String field,
			@Field("receiver") String receiver,
			Callback<OpResult> callback);
	
	//上传文件
	@Multipart
	@POST("/expense/UploadFile")
	UploadFileRespDTO uploadFile(@Part("photo") TypedFile photo);
	
	//费用申请明细
	@GET("/expense/ExpenseDetail")
	void expenseDetail(@Query("id") int expenseId, Callback<Expense> callback);
	
	//删除费用
	@GET("/expense/DeleteExpense")
	void deleteExpense(@Query("id") int expenseId, Callback<OpResult> callback);
}
