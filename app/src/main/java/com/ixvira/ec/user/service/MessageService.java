/*
 * Retrofit declarations for user messages: a paged list, marking every message or one message
 * read, and pulling messages to show. Each call returns an RxJava Observable of the server's
 * FFResponse wrapper.
 */
package com.ixvira.ec.user.service;

import com.ixvira.ec.model.MessagePullResponse;
import com.ixvira.ec.model.MessageResponse;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.PageResponse;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface MessageService {

    /** 获取消息列表 */
    @GET("yyjd_message/list")
    Observable<FFResponse<PageResponse<MessageResponse>>> messages(@Query("page") int page);

    @POST("yyjd_message/readAll")
    Observable<FFResponse<String>> readAll();

    /**
     * The message id fills the {id} path segment.
     */
    @POST("yyjd_message/{id}/read")
    Observable<FFResponse<String>> readMessage(@Path("id") long id);
    /** 拉取消息 */
    @GET("yyjd_message/show_list")
    Observable<FFResponse<MessagePullResponse>> pullMessage();

}
