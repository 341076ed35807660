/*
 * Retrofit 1 interface declaring the task, task photo, weekly plan and field endpoints; a
 * RestAdapter turns each method into an HTTP request against the path in its annotation. Methods
 * that take a Callback return at once and later hand the parsed response, or a RetrofitError, to
 * that callback, while uploadFile runs synchronously and returns its parsed result. Values marked
 * Query, Field or Part become request parameters under the annotated names, and Retrofit 1 leaves
 * any such parameter out when its value is null.
 */
package com.nortetix.oa.rest;

import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.TaskPhotoDTO;
import com.nortetix.oa.dto.UploadFileRespDTO;
import com.nortetix.oa.model.Task;
import com.nortetix.oa.model.TaskFieldPlan;
import com.nortetix.oa.model.TaskPlan;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface TaskAPI {

    /**
     * The Task is serialized as the request body by the adapter's converter, which is Gson unless
     * the RestAdapter sets another.
     */
    @POST("/Task/AddTask")
    void addTask(@Body Task task, Callback<OpResult> cb);

    /**
     * Having no Callback makes this call blocking: it runs on the calling thread, so it belongs
     * off the Android main thread, and failures are thrown as RetrofitError instead of being
     * delivered to a callback.
     */
    @Multipart
    @POST("/Task/UploadFile")
    UploadFileRespDTO uploadFile(
            @Part("audio") TypedFile audio);

    /**
     * The int parts have no stream type of their own, so Retrofit passes them through the
     * converter, while the TypedFile part streams the photo file with its own MIME type.
     */
    @Multipart
    @POST("/Task/UploadTaskPhoto")
    void updateTaskPhoto(
            @Part("taskId") int taskId,
            @Part("userId") int userId,
            @Part("opType") int opType,
            @Part("photo") TypedFile photo,
            Callback<OpResult> cb);

    /**
     * taskId, userId and opType are sent as URL query parameters, and the reply is parsed into a
     * list of TaskPhotoDTO.
     */
    @GET("/Task/ListTaskPhotos")
    void taskPhotos(
            @Query("taskId") int taskId,
            @Query("userId") int userId,
            @Query("opType") int opType,
            Callback<ArrayList<TaskPhotoDTO>> cb);

    @GET("/Task/DeletePhoto")
    void deletePhoto(
            @Query("fileId") int fileId,
            Callback<OpResult> cb);

    @GET("/Task/CommitTask")
    void commitTask(@Query("taskId") int taskId, Callback<OpResult> cb);

    /**
     * lat and lng are boxed Double so a caller can pass null; like a null addr or remark, the
     * field is then omitted from the form body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("/Task/ScoreTask")
    void scoreTask(@Field("task") int taskId,
                   @Field("user") int userId,
                   @Field("manager") int manager,
                   @Field("score") int score,
                   @Field("addr") String addr,
                   @Field("lat") Double lat,
                   @Field("lng") Double lng,
                   @Field("remark") String remark,
                   Callback<OpResult> cb);

    @GET("/Task/DeleteTask")
    void deleteTask(@Query("task") int task, Callback<OpResult> cb);

    /**
     * The date travels as a plain string; no format is checked here, so it must match whatever the
     * server parses.
     */
    @GET("/Task/QueryMyTasks")
    void queryMyTasks(
            @Query("user") int user, @Query("date") String date,
            Callback<ArrayList<Task>> cb);

    @GET("/Task/MyPublishedTasks")
    void publishedTasks(@Query("user") int user,
                        Callback<ArrayList<Task>> cb);


    @FormUrlEncoded
    @POST("/Task/AddPlan")
    void addPlan(@Field("planId") int planId,
                 @Field("week") int week,
                 @Field("user") int user,
                 @Field("content") String content,
                 @Field("deadline") String deadline,
                 Callback<OpResult> cb);


    @GET("/Task/ListPlans")
    void plans(@Query("user") int user,
               @Query("weekIndex") int week,
               Callback<ArrayList<TaskPlan>> cb);

    @GET("/Task/StatPlansByField")
    void fieldPlans(@Query("field") int field,
                    @Query("weekIndex") int week,
                    Callback<ArrayList<TaskFieldPlan>> cb);


    @GET("/Task/DeletePlan")
    void deletePlan(@Query("plan") int planId,
                    Callback<OpResult> cb);


    @FormUrlEncoded
    @POST("/Task/CheckPlan")
    void checkPlan(@Field("plan") int planId,
                   @Field("user") int user,
                   @Field("result") int result,
                   @Field("remark") String remark,
                   @Field("content") String content,
                   @Field("deadline") String deadline,
                   Callback<OpResult> cb);

    /**
     * Every plan id travels in one form field, as a single string that the caller assembles.
     */
    @FormUrlEncoded
    @POST("/Task/CheckPlans")
    void checkPlans(@Field("checkedPlanIds") String checkedPlanIds,
                    @Field("user") int user,
                    Callback<OpResult> cb);

    @GET("/Task/GetFieldTasks")
    void fieldTasks(@Query("date") String date,
                    @Query("field") int field,
                    Callback<ArrayList<Task>> cb);

    /**
     * The model Field type is written fully qualified because the simple name Field already refers
     * to the imported retrofit.http.Field annotation.
     */
    @GET("/Task/GetManagedFields")
    void managedFields(@Query("userId") int userId,
                       Callback<ArrayList<com.nortetix.oa.model.Field>> cb);

}
