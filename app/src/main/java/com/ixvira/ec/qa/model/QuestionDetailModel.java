package com.ixvira.ec.qa.model;

import java.io.Serializable;
import java.util.List;

/**
 * A question with its expert answer. status has the codes of QuestionModel.status. type 1 is
 * aimed at the expert targetUser, type 2 is open. price is in fen.
 */
public class QuestionDetailModel implements Serializable {

    public long id;

    public String title;

    public String createTime;

    public List<String> images;

    public String avatar;

    public String authorName;

    public int authorId;

    public int authorLstCount;

    public int authorAskCount;

    public String fieldName;

    public int price;

    public int status;

    public int answerStatus;

    public boolean answered;

    public int type;

    public int targetUser;

    public boolean followed;

    public String shareUrl;

    public AnswerModel expertAnswer;

    public RelateQa relateQa;

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    /**
     * A related question shown under the answer.
     */
    public static class RelateQa implements Serializable {

        public long id;

        public String title;

        public String createTime;

        public int listenCount;
    }
}
