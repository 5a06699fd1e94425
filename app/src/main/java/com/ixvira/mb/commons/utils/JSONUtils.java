/*
 * Converts between objects and JSON with the shared Gson from RetrofitHelper. That Gson exists as
 * soon as the holder class loads, so these methods work before RetrofitHelper.init. Conversion
 * errors are printed or logged and turn into null, or into "" for toString.
 */
package com.ixvira.mb.commons.utils;

import android.text.TextUtils;
import android.util.Log;

import com.ixvira.mb.commons.http.RetrofitHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtils {

    public static <T> T toObject(JSONObject obj, Class<T> tClass) {
        return null;
    }

    public static <T> List<T> toObject(JSONArray object, Class<T> tClass) {
        return null;
    }

    public static <T> T toObject(Object o, Class<T> clazz) {
        // Converts any object to another class by a JSON round trip. A null input becomes "", and
        // Gson yields null for empty input.
        return toObject(toString(o), clazz);
    }

    /**
     * Meant for generic targets such as a List of a bean. Null or empty text returns null without
     * calling Gson.
     */
    public static <T> T toObject(String json, Type type) {
        T o = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                o = RetrofitHelper.instance().gson.fromJson(json, type);
            } catch (Exception e) {
                String exceptionMsg = StackTraceUtil.getStackTrace(e);
                Log.e("JSON ERROR", exceptionMsg);
            }
        }
        return o;
    }

    public static <T> T toObject(String json, Class<T> tClass) {
        T result = null;
        try {
            result = RetrofitHelper.instance().gson.fromJson(json, tClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String toString(Object object) {
        String result;
        try {
            // Maps null to "", so callers never store the text "null".
            if (object == null) return "";
            result = RetrofitHelper.instance().gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return result;
    }
}
