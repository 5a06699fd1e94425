/*
 * Formats doubles as text, either with a caller-supplied DecimalFormat pattern or as a value
 * rounded half-up to two decimals, and formats integer cents through the second form.
 */
package com.ixvira.ec.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 数字处理类
 */
public class NumberUtils {

    public static String format(double source, String format) {
        DecimalFormat decimalFormat = new DecimalFormat(format);
        return decimalFormat.format(source);
    }

    /**
     * Example: 3.1 becomes 3.10, then doubleValue gives "3.1", whose one-digit fraction is padded
     * to "3.10"; 5 gives "5.0", padded to "5.00"; 2.345 rounds to "2.35".
     */
    public static String format(double source) {
        BigDecimal bigDecimal = new BigDecimal(source);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        String format = String.valueOf(bigDecimal.doubleValue());
        //拆分小数点,如果小数点后只有1位或不存在，则须补0凑够两位
        String[] parts = format.split("\\.");
        switch (parts.length) {
            case 0:
                break;
            case 1:
                format += ".00";
                break;
            default:
                if (parts[1].length() == 1) {
                    format += "0";
                }
                break;
        }
        return format;
    }

    private static double toDouble(int price) {
        return price / 100.0;
    }

    /**
     * Converts cents to units first, so 1999 gives "19.99" and 5 gives "0.05".
     */
    public static String formatPrice(int price) {
        return format(toDouble(price));
    }


}
