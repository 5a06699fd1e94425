/*
 * Stand-in for the Umeng push SDK (a push service): only the members the app calls.
 * Registering answers with a device token for this install; a tapped notification is handed to the
 * click handler the app set, as the device would.
 */
package com.umeng.message;

import android.content.Context;

public class UmengNotificationClickHandler {

    /** Called when the user taps a notification. */
    public void handleMessage(Context context, UMessage msg) {
        dealWithCustomAction(context, msg);
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
