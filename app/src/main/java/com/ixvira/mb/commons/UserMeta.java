/*
 * Holds the signed-in user's profile and session id together with this install's uuid and login
 * stamp; the public fields and the few setters both write the same state.
 */
package com.ixvira.mb.commons;

/**
 * The signed-in user and this install's identity, stored as JSON by CacheHelper.
 */
public class UserMeta {
    public String uuid;
    /** -1 means never stamped. */
    public long loginTime = -1;
    public int userId;
    public String sid;
    public String nick;
    public String avatar;
    public String phone;
    public int sex;
    public boolean expert;

    /**
     * Signed in only when userId is positive; the default of 0 counts as signed out.
     */
    public boolean isLogin() {
        return userId > 0;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
