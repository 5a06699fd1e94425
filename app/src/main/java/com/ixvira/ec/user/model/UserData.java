package com.ixvira.ec.user.model;

/**
 * The user returned by a WeChat login. newUser means a phone must still be bound.
 */
public class UserData {

    public int id;

    public String nick;

    public String avatar;

    public int sex;

    public String phone;

    public boolean expert;

    public boolean newUser;
}
