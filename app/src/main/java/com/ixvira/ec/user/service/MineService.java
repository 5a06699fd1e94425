/*
 * Retrofit declarations for the user's own data. The question, followed-expert, listened and
 * followed-question lists are paged by a page query. The two coupon calls return unpaged lists,
 * one of all coupons and one of usable coupons. Feedback is a form post, and checkOp returns a
 * question detail. Each call returns an RxJava Observable of the FFResponse wrapper.
 */
package com.ixvira.ec.user.service;

import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.qa.model.QuestionDetailModel;
import com.ixvira.ec.qa.model.QuestionModel;
import com.ixvira.ec.user.model.Coupon;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.PageResponse;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Describe: 我
 *
 */
public interface MineService {

    /** 「我的问题」 */
    @GET("yyjd_mine/question")
    Observable<FFResponse<PageResponse<QuestionModel>>> questions(@Query("page") int page);

    /** 我关注的专家 */
    @GET("yyjd_mine/exp_foll")
    Observable<FFResponse<PageResponse<ExpertModel>>> followExperts(@Query("page") int page);

    /** 「我的收听」 */
    @GET("yyjd_mine/listen")
    Observable<FFResponse<PageResponse<QuestionModel>>> listen(@Query("page") int page);

    /** 获取优惠券列表 */
    @GET("yyjd_mine/coupon")
    Observable<FFResponse<List<Coupon>>> coupons();

    /** 获取可用的优惠券 */
    @GET("yyjd_mine/coupon/valid")
    Observable<FFResponse<List<Coupon>>> validCoupon();

    /**
     * Form-encoded post; the feedback text is sent as the "content" field.
     */
    @FormUrlEncoded
    @POST("feed_back/yyjd_advice")
    Observable<FFResponse<String>> feedback(@Field("content") String content);

    @GET("yyjd_mine/checkOp")
    Observable<FFResponse<QuestionDetailModel>> checkOp();

    /** 我关注的问题，按type筛选 */
    @GET("yyjd_mine/q_foll")
    Observable<FFResponse<PageResponse<QuestionModel>>> followQuestion(@Query("page") int page,
            @Query("type") int type);
}
