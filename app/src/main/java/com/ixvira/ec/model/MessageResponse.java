/*
 * Carries a creation-time string and a list of messages; fields are public, so setters are
 * optional.
 */
package com.ixvira.ec.model;

import java.util.List;

public class MessageResponse {
    public String createTime;
    public List<MessageModel> messages;

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setMessages(List<MessageModel> messages) {
        this.messages = messages;
    }
}
