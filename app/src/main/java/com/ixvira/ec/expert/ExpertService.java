/*
 * Retrofit declaration of the expert endpoints. Each method returns an Rx Observable wrapped in
 * FFResponse; list endpoints add a PageResponse and take a page number. Threading is left to the
 * caller, for example subscribeOn(Schedulers.io()) as ProFavorClickListener does. Paths are
 * relative to the base URL set when the Retrofit instance is built.
 */
package com.ixvira.ec.expert;

import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.expert.model.ExpertRequestModel;
import com.ixvira.ec.expert.model.IncomeListModel;
import com.ixvira.ec.expert.model.IncomeModel;
import com.ixvira.ec.expert.model.InviteModel;
import com.ixvira.ec.qa.model.QuestionModel;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.PageResponse;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Description:专家api <br/>
 */
public interface ExpertService {
  //回答列表
  @GET("yyjd_exp/answers")
  Observable<FFResponse<PageResponse<QuestionModel>>> answers(@Query("type")int type, @Query("page")int page);
  //申请成为专家
  @POST("yyjd_exp/apply")
  Observable<FFResponse<ExpertModel>> apply(@Body ExpertRequestModel expertRequestModel);

  //预期收益
  @GET("yyjd_exp/income")
  Observable<FFResponse<IncomeModel>> income();

  //邀请文案
  @GET("yyjd_exp/invite")
  Observable<FFResponse<InviteModel>> invite();

  //收益明细
  @GET("yyjd_exp/incomeList")
  Observable<FFResponse<PageResponse<IncomeListModel>>> incomeList(@Query("page")int page);

  //提现
  @POST("yyjd_exp/takeCash")
  Observable<FFResponse<String>> takeCash();

  //我邀请的人
  @GET("yyjd_exp/invite_peoples")
  Observable<FFResponse<PageResponse<ExpertModel>>> invitePeoples(@Query("page")int page);

  //名师列表
  @GET("yyjd_exp")
  Observable<FFResponse<PageResponse<ExpertModel>>> list(@Query("page")int page,@Query("words")String words, @Query("orderType")int orderType);

  //专家信息
  @GET("yyjd_exp/{id}")
  Observable<FFResponse<ExpertModel>> getProInfo(@Path("id")long id);

  //专家信息
  @GET("yyjd_exp/info")
  Observable<FFResponse<ExpertModel>> getInfo();
  
  //编辑专家信息
  @FormUrlEncoded
  @POST("yyjd_exp/update")
  Observable<FFResponse<String>> editInfo(@Field("title")String title,@Field("intro")String intro,@Field("imgUrl")String imgUrl);


  /**
   * fieldName fills the last path segment, and each map entry is sent as a form field. Retrofit
   * rejects a null map, or a null key or value inside it, with an IllegalArgumentException.
   */
  @POST("yyjd_exp/update/{name}") @FormUrlEncoded Observable<FFResponse<String>> update(@Path("name") String fieldName,
      @FieldMap Map<String, Object> stringObjectMap);

  /**
   * Posts to the same path that update("field", ...) would build, but sends the fields as one
   * string under the form key "fields".
   */
  @POST("yyjd_exp/update/field") @FormUrlEncoded
  Observable<FFResponse<String>> updateField(@Field("fields") String fieldStr);
  
  //问题回答列表
  @GET("yyjd_exp/{id}/answers")
  Observable<FFResponse<PageResponse<QuestionModel>>> getAnswerList(@Path("id")long id, @Query("page")int page);

  //隐藏或者显示回答
  @FormUrlEncoded
  @POST("yyjd_exp/answer/{id}/control")
  Observable<FFResponse<String>> showOrHide(@Path("id")long id, @Field("show")boolean show);
  
  //关注专家
  @POST("yyjd_exp/{id}/follow")
  Observable<FFResponse<String>> doFavor(@Path("id") long id);

}
