/*
 * Stand-in for the Umeng share SDK (a share service): only the members the app calls.
 * Sharing to WeChat hands the content to the WeChat stand-in, which answers as a sent share.
 */
package com.umeng.socialize;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMWXHandler;

import java.util.EnumMap;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;
    private final Map<SHARE_MEDIA, UMWXHandler> handlers = new EnumMap<>(SHARE_MEDIA.class);

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public synchronized UMWXHandler getHandler(SHARE_MEDIA media) {
        UMWXHandler handler = handlers.get(media);
        if (handler == null) {
            handler = new UMWXHandler();
            handlers.put(media, handler);
        }
        return handler;
    }
}
