/*
 * Holds one picture URL paired with a kind string.
 */
package com.ixvira.ec.user.model;

public class PicData {
    public String picUrl;
    public String kind;
}
