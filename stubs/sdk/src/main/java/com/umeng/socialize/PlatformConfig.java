/*
 * Stand-in for the Umeng share SDK (a share service): only the members the app calls.
 * Sharing to WeChat hands the content to the WeChat stand-in, which answers as a sent share.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class PlatformConfig {

    public static class Platform {
    }

    public static Platform getPlatform(SHARE_MEDIA media) {
        return new Platform();
    }
}
