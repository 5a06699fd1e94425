/*
 * OkHttp interceptor that copies the shared header set from AppMeta and UserMeta onto every
 * request. For paths containing "/vCode/" it also adds a timestamp and an encrypted secret, and it
 * writes any "sid" response header back into the current UserMeta. RetrofitHelper installs it once
 * and swaps its metas through the setters.
 */
package com.ixvira.mb.commons.http;

import android.util.Log;

import com.ixvira.mb.commons.AppMeta;
import com.ixvira.mb.commons.UserMeta;
import com.ixvira.mb.commons.utils.EncryptUtil;
import com.ixvira.mb.commons.utils.StackTraceUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ReqHeadersInterceptor implements Interceptor {
    /**
     * volatile so that metas swapped in by the setters are seen by the threads that run requests.
     */
    private volatile UserMeta userMeta;
    private volatile AppMeta appMeta;

    public ReqHeadersInterceptor(AppMeta appMeta, UserMeta userMeta) {
        this.appMeta = appMeta;
        this.userMeta = userMeta;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        Request.Builder builder = oldRequest.newBuilder();
        RetrofitHelper.fillHeader(builder, userMeta, appMeta);
        String path = chain.request().url().encodedPath();
        // Only the encoded path is matched, so a query string alone never triggers the extra
        // headers.
        if (path.contains("/vCode/")) encrypt(builder);
        Response response;

        try {
            Request request = builder.build();
            response = chain.proceed(request);
            String sid = response.header("sid");
            // Stores the session id issued in the response, so later requests send it through
            // fillHeader.
            if (sid != null) userMeta.sid = sid;
        } catch (Exception e) {
            // Any exception, including an IOException from proceed, becomes a synthetic 500
            // response with the exception text as its message and an empty body. Callers then get
            // an HTTP error instead of a thrown exception.
            response = new Response.Builder().request(oldRequest).protocol(Protocol.HTTP_1_1).code(500)
                .message(String.valueOf(e)).body(ResponseBody.create(null, "")).build();
        }
        return response;
    }


    private void encrypt(Request.Builder builder) {
        String uuid = userMeta.uuid;
        // The same ts value goes into both the header and the encrypted string.
        long ts = System.currentTimeMillis();
        RetrofitHelper.addHeader(builder, "ts", String.valueOf(ts));

        // Example: with uuid "abcdefgh12" the string ends "&uuid=abcdefgh12&versionName=" followed
        // by the version name. Null fields appear as the text "null".
        String enStr = "device=" + appMeta.deviceInfo
            + "&osType=" + appMeta.osType
            + "&osVersion=" + AppMeta.osVersion
            + "&ts=" + ts
            + "&uuid=" + uuid
            + "&versionName=" + appMeta.appVersionName;
        try {
            String secret =
                EncryptUtil.encryptDES(enStr, uuid.substring(0, 8));
            RetrofitHelper.addHeader(builder, "secret", secret);
        } catch (Exception e) {
            Log.e("ERROR", StackTraceUtil.getStackTrace(e));
        }
    }

    public void setAppMeta(AppMeta appMeta) {this.appMeta = appMeta;}

    public void setUserMeta(UserMeta userMeta) {this.userMeta = userMeta;}
}
