/*
 * Retrofit declarations for the account: fetching user info, requesting a verification code,
 * binding a phone, logging out, and updating profile columns or the avatar. Each call returns an
 * RxJava Observable of FFResponse.
 */
package com.ixvira.ec.user.service;

import com.ixvira.ec.user.model.QuestionPopModel;
import com.ixvira.mb.commons.http.FFResponse;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface UserService {

    @GET("yyjd_user/get")
    Observable<FFResponse<String>> getUserInfo();

    /**
     * Phone and code type are both path segments, not query parameters.
     */
    @GET("yyjd_user/{phone}/vCode/{type}")
    Observable<FFResponse<String>> getVCode(@Path("phone") String phone, @Path("type") String type);

    /**
     * The phone goes in the path, the code in the form field "vCode".
     */
    @FormUrlEncoded
    @POST("yyjd_user/bind/{phone}")
    Observable<FFResponse<QuestionPopModel>> bindPhone(@Path("phone") String phone,
            @Field("vCode") String vCode);

    @POST("yyjd_user/logout/{sid}")
    Observable<FFResponse<String>> logout(@Path("sid") String sid);

    /** 修改用户信息 */
    @FormUrlEncoded
    @POST("yyjd_user/update/{colName}")
    Observable<FFResponse<String>> update(@Path("colName") String colName,
            @FieldMap Map<String, Object> fieldMap);
    /** 修改用户头像 */
    @FormUrlEncoded
    @POST("yyjd_user/update/avatar")
    Observable<FFResponse<String>> updateAvatar(@Field("avatar") String avatar);
}
