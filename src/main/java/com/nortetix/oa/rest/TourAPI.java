/*
 * Retrofit 1 interface that posts a tour record with its location, remark and an optional picture
 * as a multipart form, and fetches tour lists either for a day or for a user and query type; every
 * call is asynchronous and reports through its Callback.
 */
package com.nortetix.oa.rest;

import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.TourDTO;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface TourAPI {

    /**
     * A null addr, remark or pictures value is left out of the multipart request, so a tour can be
     * posted without a picture.
     */
    @Multipart
    @POST("/Tour/AddOverTime")
    void add(
            @Part("lat") double lat,
            @Part("lng") double lng,
            @Part("addr") String addr,
            @Part("user") int user,
            @Part("field") int field,
            @Part("remark") String remark,
            @Part("file") TypedFile pictures,
            Callback<OpResult> cb);

    @GET("/Tour/TourListByDay")
    void tourListByDate(@Query("date") String date,
                        Callback<TourDTO> cb);

    @GET("/Tour/GetMyTour")
    void tourList(@Query("userId") int userId,
                  @Query("queryType") int queryType,
                  Callback<TourDTO> cb);


}
