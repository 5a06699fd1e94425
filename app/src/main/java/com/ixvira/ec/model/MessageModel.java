package com.ixvira.ec.model;

/**
 * One message. readStatus 0 is unread. extMsg holds the id of the message's object as text.
 * msgContent holds segments separated by "###".
 */
public class MessageModel {

    public long id;

    public int readStatus;

    public int msgType;

    public String extMsg;

    public int userId;

    public String msgContent;

    public long getId() {
        return id;
    }

    public int getMsgType() {
        return msgType;
    }
}
