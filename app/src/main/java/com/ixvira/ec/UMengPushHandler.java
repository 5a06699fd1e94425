package com.ixvira.ec;

import android.content.Context;

import com.umeng.message.UMessage;
import com.umeng.message.UmengNotificationClickHandler;

/**
 * A tapped notification: its custom JSON goes to ECApplication's PushHandler, which opens the app
 * from the context kept here.
 */
public class UMengPushHandler extends UmengNotificationClickHandler {
    public static Context pushContext;

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        pushContext = context;
        ECApplication.getPushHandler()
                .obtainMessage(ECApplication.PushHandler.MSG_TYPE_PUSH_MAIN, msg.custom)
                .sendToTarget();
    }
}
