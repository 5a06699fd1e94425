/*
 * Keeps the app id in a static field so createApi can build and register an API object with it.
 * Call init first, or the id is null.
 */
package com.ixvira.mb.commons.utils;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXHelper {
    public static String WX_APP_ID;

    public static void init(String appId, String appSecret) {
        WX_APP_ID = appId;
    }

    public static IWXAPI createApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
        api.registerApp(WX_APP_ID);
        return api;
    }
}
