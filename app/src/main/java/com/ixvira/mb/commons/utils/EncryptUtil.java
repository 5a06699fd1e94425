/*
 * Two unrelated helpers: DES encryption of a string into Base64, and an MD5 signature over ordered
 * key-value pairs. Both encode text as UTF-8.
 */
package com.ixvira.mb.commons.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EncryptUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * DES (ECB, PKCS5 padding) with an 8-character key, as Base64 on one line.
     */
    public static String encryptDES(String plain, String key) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec reads only the first 8 key bytes and throws when there are fewer. The bytes
        // are UTF-8, so a non-ASCII character uses more than one of them.
        cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(key.getBytes(UTF_8))));
        // NO_WRAP leaves out line breaks, so the result is a single line of text.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    /**
     * WeChat pay sign: "k1=v1&k2=v2&...&key=..." in the map's order, MD5, upper-case hex.
     */
    public static String genSign(LinkedHashMap<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (builder.length() > 0) builder.append('&');
            // Values are appended through their string form, so a null value becomes the text
            // "null".
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(UTF_8));
            StringBuilder hex = new StringBuilder();
            // A byte formats as its unsigned value with %02x, so -1 gives "ff" and 5 gives "05":
            // always two digits per byte.
            for (byte b : digest) hex.append(String.format("%02x", b));
            // A fixed locale keeps the upper-casing the same on every device.
            return hex.toString().toUpperCase(Locale.US);
        } catch (Exception e) {
            // MD5 and UTF-8 are supplied by every Java platform, so the failure is rethrown
            // unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
