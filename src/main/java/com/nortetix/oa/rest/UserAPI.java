/*
 * Retrofit 1 interface covering login, menus, fields and users, monthly sign statistics, the
 * sign-in upload and password change. Every method takes a Callback, so each request is
 * asynchronous and its result or RetrofitError arrives through that callback.
 */
package com.nortetix.oa.rest;

import com.nortetix.oa.dto.FieldDTO;
import com.nortetix.oa.dto.LoginDTO;
import com.nortetix.oa.dto.MenuDTO;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.SignItemDetailDTO;
import com.nortetix.oa.dto.SignStatDTO;
import com.nortetix.oa.dto.UserDTO;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface UserAPI {

    /**
     * The name and password are sent as form-encoded body fields, not as query parameters in the
     * URL.
     */
    @FormUrlEncoded
    @POST("/user/UserLogin")
    void login(@Field("name") String name,
               @Field("password") String pwd,
               Callback<LoginDTO> cb);


    @GET("/user/GetUserAccessMenu")
    void userMenus(@Query("userId") int userId,
                   Callback<MenuDTO> cb);

    /**
     * Takes no parameters and parses the whole reply into one FieldDTO.
     */
    @GET("/User/Fields")
    void fields(Callback<FieldDTO> cb);

    @GET("/User/FieldsByManager")
    void fieldsByManager(@Query("user") int user,
                         Callback<FieldDTO> cb);

    @GET("/user/UsersBySite")
    void usersBySite(@Query("userId") int userId,
                     Callback<UserDTO> cb);


    @GET("/User/UsersByField")
    void usersByField(@Query("id") int fieldId,
                      Callback<UserDTO> cb);

    /**
     * monthStart is passed through as a plain string with no format check, so it must already be
     * in the form the server expects; the same holds for signStat below.
     */
    @GET("/Sign/GetUserSignDetailByDate")
    void signStatDetail(@Query("userId") int userId,
                        @Query("monthStart") String monthStart,
                        Callback<SignItemDetailDTO> cb);

    @GET("/Sign/GetUserSignSummaryByFiledAndDate")
    void signStat(@Query("fieldId") int fieldId,
                  @Query("monthStart") String monthStart,
                  Callback<SignStatDTO> cb);

    /**
     * The coordinates, address, user, order, seq and type go as separate multipart parts next to
     * the file; a null file or addr is omitted from the request.
     */
    @Multipart
    @POST("/Sign/Sign")
    void sign(
            @Part("lat") double lat,
            @Part("lng") double lng,
            @Part("date") String date,
            @Part("addr") String addr,
            @Part("user") int user,
            @Part("order") int order,
            @Part("seq") int seq,
            @Part("type") int type,
            @Part("file") TypedFile file,
            Callback<OpResult> cb);

    /**
     * The new password travels as a plain form field along with the user id.
     */
    @FormUrlEncoded
    @POST("/user/ChangePassword")
    void changePassword(
            @Field("user") int user,
            @Field("password") String password,
            Callback<OpResult> cb
    );

}
