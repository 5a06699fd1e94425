package com.ixvira.ec.utils;

import java.util.UUID;

/**
 * 文件处理类
 */
public class GetFileUtils {

    /**
     * 32 位无连字符的 UUID
     */
    public static String getUUID32() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 把 src 压缩成 JPEG 写到 dst，见 {@link ImageHelper#dealImageForSize(String, String)}
     */
    public static boolean dealImage(String src, String dst) {
        return ImageHelper.dealImageForSize(src, dst);
    }
}
