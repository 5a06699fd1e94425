/*
 * Wraps one private SharedPreferences file opened by build, which must run before the static
 * instance is used. It offers typed accessors for session, user, version, auth code, client token
 * and pay and share status flags. Every write goes through commit, so it reaches disk
 * synchronously on the calling thread, and its success result is ignored. Objects are stored as
 * JSON strings through JSONUtils.
 */
package com.ixvira.mb.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvira.mb.commons.UserMeta;

/**
 * 缓存工具
 */
public class CacheHelper {
    private static final String CACHE_BIND = "cache_bind";

    public static final String CACHE_KEY_GETUI_PAYLOAD = "GETUI_PAYLOAD";
    public static final String CACHE_KEY_GETUI_CLIENT_TOKEN = "GETUI_CLIENT_TOKEN";
    public static final String CACHE_KEY_SID = "LOGIN_SESSION_ID";
    public static final String CACHE_KEY_DEVICE = "LOCAL_DEVICE_NUM";
    public static final String CACHE_KEY_USER_INFO = "USER_INFO";
    public static final String CACHE_LOGIN_TIME = "LOGIN_TIME";
    public static final String CACHE_VERSION = "VERSION_CODE";
    public static final String CACHE_PAY_SUCC ="PAY_SUCC";
    public static final String CACHE_SHARE_SUCC ="SHARE_SUCC";
    public static final String CACHE_SHARE_ID ="SHARE_ID";
    public static final String SP_KEY_AUTO_UPDATE = "umeng_auto_update";
    public static final String SP_KEY_AUTO_PUSH = "umeng_auto_push";
    public static final String SP_KEY_ACTIVITY_CODE_MODEL = "activity_code_model";
    public static final String WX_AUTH_CODE = "wx_auth_code";
    /**
     * Null until build is called; each build replaces it with a helper over the named file.
     */
    public static CacheHelper instance;
    public SharedPreferences sharedPreferences;

    private CacheHelper(Context context, String name) {
        this.sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void build(Context context, String name) {
        instance = new CacheHelper(context, name);
    }

    public String getSessionId() {
        // Returns "" rather than null when no session id is stored.
        return sharedPreferences.getString(CACHE_KEY_SID, "");
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).commit();
    }

    public void removeAll() {
        sharedPreferences.edit().clear().commit();
    }


    public long getLoginTime(Context context, String name) {
        // -1 means no login time has been stored.
        return sharedPreferences.getLong(CACHE_LOGIN_TIME, -1l);
    }

    public boolean isUpdate(int newVersion) {
        int version = sharedPreferences.getInt(CACHE_VERSION, -1);
        // Example: stored 5 with newVersion 6 returns true and stores 6, and a second call with 6
        // then returns false. With nothing stored (-1), any version of 0 or more counts as an
        // update.
        if (newVersion > version) {
            sharedPreferences.edit().putInt(CACHE_VERSION, newVersion).commit();
            return true;
        }
        return false;
    }

    public void saveWxAuth(String code) {
        sharedPreferences.edit().putString(WX_AUTH_CODE, code).commit();
    }

    public void removeWxAuth() {
        sharedPreferences.edit().remove(WX_AUTH_CODE).commit();
    }

    public void saveShareStatus() {
        sharedPreferences.edit().putBoolean(CACHE_SHARE_SUCC, true).commit();
    }

    /**
     * One-shot read: the flag is cleared after reading, so a second call returns false until
     * saveShareStatus runs again.
     */
    public boolean getShareStatusAndRemove() {
        boolean status = sharedPreferences.getBoolean(CACHE_SHARE_SUCC, false);
        sharedPreferences.edit().remove(CACHE_SHARE_SUCC).commit();
        return status;
    }

    public boolean isWxShareSuccess(){
        // Unlike getShareStatusAndRemove, this leaves the flag in place.
        return sharedPreferences.getBoolean(CACHE_SHARE_SUCC, false);
    }

    public void removeShare(){
        sharedPreferences.edit().remove(CACHE_SHARE_SUCC).commit();
    }

    public void savePayStatus() {
        sharedPreferences.edit().putBoolean(CACHE_PAY_SUCC, true).commit();
    }


    public boolean getPayStatus() {
        // The pay flag stays set until removePay clears it.
        return sharedPreferences.getBoolean(CACHE_PAY_SUCC, false);
    }

    public void removePay(){
        sharedPreferences.edit().remove(CACHE_PAY_SUCC).commit();
    }

    public String getWxAuthCode() {
        return sharedPreferences.getString(WX_AUTH_CODE, null);
    }


    public UserMeta getUserMeta() {
        String json = sharedPreferences.getString(CACHE_KEY_USER_INFO, "");
        // Empty or missing JSON gives null. JSON that Gson cannot parse also gives null, because
        // JSONUtils catches the error.
        if (TextUtils.isEmpty(json)) return null;
        return JSONUtils.toObject(json, UserMeta.class);
    }

    public void saveUserMeta(UserMeta user) {
        // Saving null stores "", which getUserMeta then reads back as null.
        sharedPreferences.edit().putString(CACHE_KEY_USER_INFO, JSONUtils.toString(user)).commit();
    }


    public void removeUser() {
        // Logging out clears both the stored user and the session id.
        sharedPreferences.edit().remove(CACHE_KEY_USER_INFO).commit();
        sharedPreferences.edit().remove(CACHE_KEY_SID).commit();
    }

    public void saveSomeThingAsString(String key, Object obj) {
        sharedPreferences.edit().putString(key,JSONUtils.toString(obj)).commit();
    }

    public String getSomeStringFrom(String key) {
        // Returns the raw JSON text written by saveSomeThingAsString, or "" when it is absent;
        // callers parse it themselves.
        return sharedPreferences.getString(key, "");
    }

    public void cacheClientToken(String clientToken) {
        sharedPreferences.edit().putString(CACHE_KEY_GETUI_CLIENT_TOKEN, clientToken).commit();
    }

    public String getClientToken() {
        // Returns null, not "", when no token has been cached.
        return sharedPreferences.getString(CACHE_KEY_GETUI_CLIENT_TOKEN, null);
    }
}
