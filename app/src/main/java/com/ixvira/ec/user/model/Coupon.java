package com.ixvira.ec.user.model;

/**
 * status 0 is usable, any other value used.
 */
public class Coupon {

    public long id;

    public String name;

    public String expireTime;

    public boolean expire;

    public int status;
}
