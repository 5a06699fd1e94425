/*
 * Stand-in for the WeChat SDK (sign-in, pay and share service): only the members the app calls.
 * It answers in this process the way the WeChat app does, with an intent to the app's wxapi activities.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public Bitmap bitmap;

    public WXImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
