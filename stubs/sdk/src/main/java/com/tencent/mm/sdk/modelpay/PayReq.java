/*
 * Stand-in for the WeChat SDK (sign-in, pay and share service): only the members the app calls.
 * It answers in this process the way the WeChat app does, with an intent to the app's wxapi activities.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public static final int TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return TYPE;
    }
}
