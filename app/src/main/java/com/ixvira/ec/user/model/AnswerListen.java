/*
 * Data holder for one listened answer, with public fields and setters that only assign them.
 */
package com.ixvira.ec.user.model;

public class AnswerListen {

    /**
     * The answer's id is a long, while expertId below is an int.
     */
    public long id;

    public String name;

    public String createTime;

    public int expertId;

    public String expName;

    public int listenCount;

    public int audioLen;

    /**
     * Expert avatar, kept as a string beside expName for display.
     */
    public String expAvatar;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setExpertId(int expertId) {
        this.expertId = expertId;
    }

    public void setExpName(String expName) {
        this.expName = expName;
    }

    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    public void setAudioLen(int audioLen) {
        this.audioLen = audioLen;
    }

    public void setExpAvatar(String expAvatar) {
        this.expAvatar = expAvatar;
    }
}
