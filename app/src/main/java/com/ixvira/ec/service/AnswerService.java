/*
 * Declares Retrofit endpoints that act on one answer, named by a long id in the URL path. They
 * rate it, post to its opShare, choose and unChoose paths, and fetch a CheckListenModel from its
 * listen path. Each call returns an RxJava Observable wrapping an FFResponse.
 */
package com.ixvira.ec.service;

import com.ixvira.ec.qa.model.CheckListenModel;
import com.ixvira.mb.commons.http.FFResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface AnswerService {

    /**
     * The caller's evaluateType is sent form-encoded under the field name level.
     */
    @FormUrlEncoded
    @POST("yyjd_answer/{answerId}/judge")
    Observable<FFResponse<String>> comment(@Path("answerId") long answerId, @Field("level") int evaluateType);

    /**
     * 分享成功接口
     */
    @POST("yyjd_answer/{id}/opShare")
    Observable<FFResponse<String>> opShare(@Path("id") long id);


    @GET("yyjd_answer/{answerId}/listen")
    Observable<FFResponse<CheckListenModel>> listen(@Path("answerId") long answerId);

    /**
     * 点赞回答
     */
    @POST("yyjd_answer/v2/{answerId}/choose")
    Observable<FFResponse<String>> choose(@Path("answerId") long answerId);

    /**
     * 取消点赞
     */
    @POST("yyjd_answer/{answerId}/unChoose")
    Observable<FFResponse<String>> unChoose(@Path("answerId") long answerId);

}
