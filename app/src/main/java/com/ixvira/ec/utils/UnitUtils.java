/*
 * Conversion helpers: a Date to or from text with SimpleDateFormat (defaulting to "yyyy-MM-dd"), a
 * count of seconds to a Chinese duration label, and colours between "#AARRGGBB" strings and ints
 * or bare RGB hex text. Each date call builds its own SimpleDateFormat, so calls share no
 * formatter state.
 */
package com.ixvira.ec.utils;

import android.graphics.Color;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class UnitUtils {

    public static final String YYYYMMDD = "yyyyMMdd";
    public static final String TAG_PRICE = "¥";

    public static String ConverToString(Date date) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(date);
    }


    /**
     * A null date gives an empty string here, whereas the one-argument version passes null
     * straight to format.
     */
    public static String ConverToString(Date date, String format) {

        if (date == null) {
            return "";
        }
        DateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    /**
     * A string that does not match the pattern makes parse throw a ParseException, which reaches
     * the caller through the throws clause.
     */
    public static Date ConverToDate(String strDate) throws Exception {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.parse(strDate);
    }


    public static Date ConverToDate(String strDate, String format) throws Exception {

        DateFormat df = new SimpleDateFormat(format);
        return df.parse(strDate);
    }


    /**
     * 视频 时间 显示
     */
    public static String ConverSecondTMinute(int second) {
        String s = "时长未定";
        try {
            StringBuffer ss = new StringBuffer();
            if (second > 59) {
                ss.append(second / 60).append("分钟");
            } else {
                if (second % 60 != 0) {
                    ss.append(second % 60).append("秒");
                }
            }
            s = ss.toString();
        } catch (Exception e) {
        }
        return s;

    }


    public static int HextoColor(String color) {
        // Only "#" followed by exactly eight hex digits with alpha passes; "#ff0000" fails the
        // check and becomes "#00ffffff", fully transparent white.
        String reg = "#[a-f0-9A-F]{8}";
        if (!Pattern.matches(reg, color)) {
            color = "#00ffffff";
        }
        return Color.parseColor(color);
    }

    /**
     * Returns six lowercase hex digits with no "#" and no alpha, padding each channel to two
     * digits: 0xFF0A1BFF gives "0a1bff".
     */
    public static String Color2String(int color) {
        String R, G, B;
        R = Integer.toHexString(Color.red(color));
        R = R.length() < 2 ? ('0' + R) : R;
        G = Integer.toHexString(Color.green(color));
        G = G.length() < 2 ? ('0' + G) : G;
        B = Integer.toHexString(Color.blue(color));
        B = B.length() < 2 ? ('0' + B) : B;
        return (R + G + B);
    }

}
