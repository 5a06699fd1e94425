/*
 * Serializable data holder for one answer: its id, status codes, times, the answering expert,
 * listen and like counts, audio URL and length, and display flags. Fields are public and read
 * directly, and each setter only assigns its field, with no checks.
 */
package com.ixvira.ec.qa.model;

import com.ixvira.ec.expert.model.ExpertModel;

import java.io.Serializable;

public class AnswerModel implements Serializable{
    
    public long id;
    
    public int status;
    
    public int commentLevel;

    public int listenStatus;
    
    public String createTime;

    /**
     * Java serialization of an AnswerModel fails with NotSerializableException if this field is
     * non-null and ExpertModel is not Serializable.
     */
    public ExpertModel expert;
    
    public String answerTime;
    
    public int listenCount;

    public int niceCount; //点赞数

    public String contentUrl;

    public int audioLen;

    public boolean canRead;

    public int op;

    public boolean showCenter;

    public boolean aAnswer;

    public void setId(long id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setExpert(ExpertModel expert) {
        this.expert = expert;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setAudioLen(int audioLen) {
        this.audioLen = audioLen;
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    public void setListenStatus(int listenStatus) {
        this.listenStatus = listenStatus;
    }

    public void setCommentLevel(int commentLevel) {
        this.commentLevel = commentLevel;
    }

    public void setNiceCount(int niceCount) {
        this.niceCount = niceCount;
    }

    public void setaAnswer(boolean aAnswer) {
        this.aAnswer = aAnswer;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public void setShowCenter(boolean showCenter) {
        this.showCenter = showCenter;
    }
}
