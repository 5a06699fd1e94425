package com.ixvira.ec.qa.model;

/**
 * An order to pay. An orderId above 0 with a tradeSn means payment is needed. price and totalFee
 * are in fen; price 0 means totalFee is the amount.
 */
public class OrderModel {

    public long orderId;

    public String tradeSn;

    public String title;

    public int price;

    public int totalFee;

    public long getOrderId() {
        return orderId;
    }

    public String getTradeSn() {
        return tradeSn;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }

    public int getTotalFee() {
        return totalFee;
    }
}
