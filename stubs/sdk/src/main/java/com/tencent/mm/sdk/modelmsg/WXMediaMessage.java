/*
 * Stand-in for the WeChat SDK (sign-in, pay and share service): only the members the app calls.
 * It answers in this process the way the WeChat app does, with an intent to the app's wxapi activities.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
}
