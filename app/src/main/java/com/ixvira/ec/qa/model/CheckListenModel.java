/*
 * An OrderModel that also carries a content URL.
 */
package com.ixvira.ec.qa.model;

public class CheckListenModel extends OrderModel {
    public String contentUrl;

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
