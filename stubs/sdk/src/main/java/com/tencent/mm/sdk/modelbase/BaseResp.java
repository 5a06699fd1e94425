/*
 * Stand-in for the WeChat SDK (sign-in, pay and share service): only the members the app calls.
 * It answers in this process the way the WeChat app does, with an intent to the app's wxapi activities.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}
