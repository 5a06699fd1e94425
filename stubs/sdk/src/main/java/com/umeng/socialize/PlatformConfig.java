/*
 * Stand-in for the Umeng share SDK (a share service): only the members the app calls.
 * Sharing to WeChat hands the content to the WeChat stand-in, which answers as a sent share.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, Platform> PLATFORMS = new EnumMap<>(SHARE_MEDIA.class);

    public static class Platform {
        public final SHARE_MEDIA media;

        Platform(SHARE_MEDIA media) {
            this.media = media;
        }
    }

    public static synchronized Platform getPlatform(SHARE_MEDIA media) {
        Platform platform = PLATFORMS.get(media);
        if (platform == null) {
            platform = new Platform(media);
            PLATFORMS.put(media, platform);
        }
        return platform;
    }
}
