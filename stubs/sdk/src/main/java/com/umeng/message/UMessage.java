/*
 * Stand-in for the Umeng push SDK (a push service): only the members the app calls.
 * Registering answers with a device token for this install; a tapped notification is handed to the
 * click handler the app set, as the device would.
 */
package com.umeng.message;

public class UMessage {
    /** The notification's custom payload. */
    public final String custom;

    public UMessage(String custom) {
        this.custom = custom;
    }
}
