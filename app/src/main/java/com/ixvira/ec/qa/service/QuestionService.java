package com.ixvira.ec.qa.service;

import com.ixvira.ec.qa.model.OrderModel;
import com.ixvira.ec.qa.model.QuestionBaseModel;
import com.ixvira.ec.qa.model.QuestionDetailModel;
import com.ixvira.ec.qa.model.QuestionModel;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.PageResponse;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit declaration of the question endpoints; each method returns an RxJava Observable of an
 * FFResponse, and with Retrofit's RxJava adapter the request is sent on subscription. Paths are
 * relative to the Retrofit base URL, and {id} or {queId} is replaced by the argument; for example,
 * questionDetail(42) requests yyjd_q/42.
 */
public interface QuestionService {
    /**
     * 提问
     */
    @POST("yyjd_q/v2/create")
    Observable<FFResponse<OrderModel>> questionCreate(@Body QuestionBaseModel model);

    /**
     * page and type go into the query string; for example, fineList(2, 1) requests
     * yyjd_q?page=2&type=1.
     */
    @GET("yyjd_q")
    Observable<FFResponse<PageResponse<QuestionModel>>> fineList(@Query("page") int page,
                                                                 @Query("type") int type);

    @GET("yyjd_q/discount")
    Observable<FFResponse<Integer>> discount();

    /**
     * 提问详情
     */
    @GET("yyjd_q/{id}")
    Observable<FFResponse<QuestionDetailModel>> questionDetail(@Path("id") long id);

    /**
     * 重开
     */
    @POST("yyjd_q/{id}/reopen")
    Observable<FFResponse<String>> reopen(@Path("id") long id);


    /**
     * words is URL-encoded into the query string along with the page number.
     */
    @GET("yyjd_q/query")
    Observable<FFResponse<PageResponse<QuestionModel>>> query(@Query("page") int page,
                                                              @Query("words") String words);

    @POST("yyjd_q/forget/{queId}")
    Observable<FFResponse<String>> forgetQue(@Path("queId") long queId);

    @POST("yyjd_q/{id}/follow")
    Observable<FFResponse<String>> follow(@Path("id") long id);

    /**
     * 回答问题
     */
    @POST("yyjd_q/v2/answer/{queId}")
    @FormUrlEncoded
    Observable<FFResponse<String>> answer(@Path("queId") long id, @Field("content") String url, @Field("audioLen") int audioLen);
}
