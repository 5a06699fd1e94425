/*
 * Retrofit interface for the payment, reward, WeChat login and logout endpoints. Each method
 * returns an RxJava Observable of FFResponse, so no request is sent until it is subscribed. Paths
 * are relative to the base URL of the Retrofit instance that creates it.
 */
package com.ixvira.ec.wxapi;

import com.ixvira.ec.user.model.UserData;
import com.ixvira.mb.commons.http.FFResponse;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The FormUrlEncoded methods send their Field values in the POST body; the other calls put their
 * values in the query string or the URL path.
 */
public interface WechatService {
	/**
	 * 发起微信支付参数获取
	 * @param title
	 * @param tradeSn 流水号 
	 * @param fee 金额
	 */
	@GET("yyjd_pay/pay_param")
    Observable<FFResponse<Map<String, Object>>> wxOrderParams(
    		@Query("title")String title,
    		@Query("tradeSn")String tradeSn,
    		@Query("fee")int fee
    		);
	/**
	 * 使用微信OAuth2授权code获取用户信息
	 * @param code 
	 */
	@GET("yyjd_wx_auth/{code}")
    Observable<FFResponse<UserData>> auth(@Path("code") String code
    		);
	/**
	 * 退出登录
	 * @param sid 会话ID
	 */
	@POST("logout/{sid}")
    Observable<FFResponse<String>> logout(@Path("sid") String sid
    		);
	/**
	 * 支付完毕客户端请求微信服务器回调
	 * @param tradeSn
	 */
	@FormUrlEncoded
	@POST("yyjd_pay/client")
	Observable<FFResponse<String>> clientStatus(@Field("tradeSn") String tradeSn);
	/**
	 * 悬赏专家
	 * @param answerId
	 * @param fee
	 */
	@FormUrlEncoded
	@POST("yyjd_pay/reward")
	Observable<FFResponse<Map<String, Object>>> reward(@Field("answerId") long answerId, @Field("fee") int fee);
	
}
