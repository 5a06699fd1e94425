package com.ixvira.ec.utils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串处理类
 */
public class StringUtils {

    /**
     * 大陆手机号：1 开头，第二位 3-9，共 11 位数字
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * join(",", ["a", "b"]) 得到 "a,b"
     */
    public static String join(String separator, Object[] items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /**
     * join(["a", "b"], ",") 得到 "a,b"，列表为 null 时得到 ""
     */
    public static String join(List<String> items, String separator) {
        if (items == null) {
            return "";
        }
        return join(separator, items.toArray());
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
