/*
 * Blurs a bitmap with repeated box blurs kept in int arrays: doBlur reads the pixels once, each
 * pass runs blurRows twice with the buffers swapped, and the result is written back once. Because
 * blurRows writes its output transposed, the second call blurs the original columns and restores
 * the orientation.
 */
package com.ixvira.ec.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊：纯 Java 的盒式模糊，横竖各做 3 遍，近似高斯模糊
 */
public class ImageBlur {

    private static final int RADIUS = 20;
    private static final int PASSES = 3;

    /**
     * 返回模糊后的图片。canReuseInBitmap 为 true 且原图可写时直接在原图上模糊并返回原图，
     * 否则在副本上模糊，原图不变
     */
    public static Bitmap doBlur(Bitmap sentBitmap, Context context, boolean canReuseInBitmap) {
        Bitmap bitmap;
        // Only a mutable ARGB_8888 bitmap can be blurred in place; anything else is first copied
        // to ARGB_8888.
        if (canReuseInBitmap && sentBitmap.isMutable() && sentBitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Same length as pixels because a w by h image transposed is h by w.
        int[] transposed = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < PASSES; i++) {
            // 先模糊每一行并转置，再对转置结果同样处理，即模糊了每一列并转回原方向
            blurRows(pixels, transposed, w, h);
            blurRows(transposed, pixels, h, w);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 对 src（w 宽 h 高）的每一行做半径 RADIUS 的均值模糊，边缘像素向外延伸，结果转置写入 dst（h 宽 w 高）
     */
    private static void blurRows(int[] src, int[] dst, int w, int h) {
        // With RADIUS 20, each output is the mean of 41 pixels.
        int div = RADIUS * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the window for x = 0: offsets -20 to -1 clamp to pixel 0, so at the left edge
            // pixel 0 counts twenty-one times.
            for (int i = -RADIUS; i <= RADIUS; i++) {
                int p = src[row + clamp(i, w)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window one step, adding the pixel entering at x + 21 and removing the
                // one leaving at x - 20, both clamped, so each row costs time in proportion to w
                // whatever the radius.
                int in = src[row + clamp(x + RADIUS + 1, w)];
                int out = src[row + clamp(x - RADIUS, w)];
                // The unsigned shift keeps alpha in 0 to 255, since a signed shift by 24 would
                // give -1 for an opaque pixel.
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }
}
