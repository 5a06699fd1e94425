/*
 * Declares one Retrofit endpoint that posts the caller's source number as a form-encoded field to
 * the login log path and returns an Observable of FFResponse.
 */
package com.ixvira.ec.service;

import com.ixvira.mb.commons.http.FFResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface DeviceService {
    /**
     * 上传登陆设备
     */
    @FormUrlEncoded
    @POST("loginlog/save_log")
    Observable<FFResponse<String>> saveDevice(@Field("source") int source);
}
