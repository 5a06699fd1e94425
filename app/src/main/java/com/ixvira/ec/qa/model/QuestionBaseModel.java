package com.ixvira.ec.qa.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a new question; the field names are the JSON keys. type 1 is aimed at the expert
 * targetUser, type 2 is open. price is in fen, exceptTime in minutes.
 */
public class QuestionBaseModel {

    public int fieldId;

    public int price;

    public String title;

    public int type;

    public int targetUser;

    public int exceptTime;

    public long couponId;

    public boolean anonymous;

    /**
     * Uploaded picture URLs; never null.
     */
    public List<String> images = new ArrayList<>();

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTargetUser(int targetUser) {
        this.targetUser = targetUser;
    }

    public void setExceptTime(int exceptTime) {
        this.exceptTime = exceptTime;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }
}
