/*
 * Stand-in for the Umeng share SDK (a share service): only the members the app calls.
 * Sharing to WeChat hands the content to the WeChat stand-in, which answers as a sent share.
 */
package com.umeng.socialize.handler;

import android.content.Context;

import com.umeng.socialize.PlatformConfig;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class UMWXHandler {
    private IWXAPI wxApi;

    public void onCreate(Context context, PlatformConfig.Platform platform) {
        if (wxApi == null) wxApi = WXAPIFactory.createWXAPI(context, null);
    }

    public IWXAPI getWXApi() {
        return wxApi;
    }

    /** Umeng's own receiver of WeChat's answers; with no share listener set it has nothing to tell. */
    public IWXAPIEventHandler getWXEventHandler() {
        return eventHandler;
    }

    private final IWXAPIEventHandler eventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq req) {
        }

        @Override
        public void onResp(BaseResp resp) {
        }
    };
}
