package com.ixvira.ec.model;

/**
 * Number of unread messages.
 */
public class MessagePullResponse {

    public int count;
}
