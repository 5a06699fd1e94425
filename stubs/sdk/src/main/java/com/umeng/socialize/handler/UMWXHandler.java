/*
 * Stand-in for the Umeng share SDK (a share service): only the members the app calls.
 * Sharing to WeChat hands the content to the WeChat stand-in, which answers as a sent share.
 */
package com.umeng.socialize.handler;

import android.content.Context;

import com.umeng.socialize.PlatformConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class UMWXHandler {
    private IWXAPI wxApi;

    public void onCreate(Context context, PlatformConfig.Platform platform) {
        if (wxApi == null) wxApi = WXAPIFactory.createWXAPI(context, null);
    }

    public IWXAPI getWXApi() {
        return wxApi;
    }
}
