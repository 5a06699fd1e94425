/*
 * Process-wide holder of one OkHttpClient, one Retrofit and the Gson instance that JSONUtils also
 * uses. init must run before create. It derives the base URL from AppMeta.serviceHost, builds or
 * updates the header interceptor, builds Retrofit on that client and records the URL in END_POINT.
 * Later init calls reuse the same client and interceptor but build a new Retrofit, so services
 * created earlier stay bound to the earlier base URL.
 */
package com.ixvira.mb.commons.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixvira.mb.commons.AppMeta;
import com.ixvira.mb.commons.UserMeta;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {
    public static String END_POINT;
    /**
     * serializeNulls writes null fields as JSON null instead of dropping them. Gson is created
     * with the instance, so it is usable before init.
     */
    public final Gson gson = new GsonBuilder().serializeNulls().create();

    public OkHttpClient httpClient;
    private ReqHeadersInterceptor headersInterceptor;
    public Retrofit retrofit;

    private RetrofitHelper() {}


    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Needs httpClient already built by rebuild, which is why init calls rebuild first.
     */
    private void buildRetrofit(String endPoint) {
        retrofit = new Retrofit.Builder().baseUrl(endPoint)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(httpClient)
            .build();
    }

    public static String buildHttpHost(String endPoint, String preFix) {
        return String.format("http://%s/%s/", endPoint, preFix);
    }


    public void rebuild(AppMeta appMeta, UserMeta userMeta) {
        // On the first call this creates the interceptor and a client around it. Later calls only
        // hand the new metas to that interceptor, so the client stays the same.
        if (headersInterceptor == null) {//此处确保只需执行一次
            headersInterceptor = new ReqHeadersInterceptor(appMeta, userMeta);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(headersInterceptor);
            httpClient = builder.build();
        } else {
            headersInterceptor.setAppMeta(appMeta);
            headersInterceptor.setUserMeta(userMeta);
        }
    }

    public static void init(AppMeta appMeta, UserMeta userMeta) {
        String endPoint = RetrofitHelper.buildHttpHost(appMeta.serviceHost, "hades");
        Holder.instance.rebuild(appMeta, userMeta);
        Holder.instance.buildRetrofit(endPoint);
        RetrofitHelper.END_POINT = endPoint;
    }

    /**
     * Holder idiom: the instance is created on first access to Holder, and class initialization
     * makes that creation thread-safe.
     */
    private static class Holder {
        private static final RetrofitHelper instance = new RetrofitHelper();

    }

    public static RetrofitHelper instance() {
        return Holder.instance;
    }

    /**
     * Headers are added rather than set, so a name already on the request gets a second value.
     */
    public static void fillHeader(Request.Builder builder, UserMeta userMeta, AppMeta appMeta) {
        RetrofitHelper.addHeader(builder, "userId", String.valueOf(userMeta.userId));
        RetrofitHelper.addHeader(builder, "sid", userMeta.sid);
        RetrofitHelper.addHeader(builder, "uuid", userMeta.uuid);
        RetrofitHelper.addHeader(builder, "channel", appMeta.channel);
        RetrofitHelper.addHeader(builder, "appName", appMeta.appName);
        RetrofitHelper.addHeader(builder, "versionName", appMeta.appVersionName);
        RetrofitHelper.addHeader(builder, "device", appMeta.deviceInfo);
        RetrofitHelper.addHeader(builder, "osType", appMeta.osType);
        RetrofitHelper.addHeader(builder, "osVersion", AppMeta.osVersion);
        RetrofitHelper.addHeader(builder, "deviceToken", appMeta.clientToken);
    }

    public static void addHeader(Request.Builder builder, String name, String val) {
        // OkHttp throws on a null header name or value, so a null field is skipped and its header
        // is simply left out.
        if (name != null && val != null) builder.addHeader(name, val);
    }
}
