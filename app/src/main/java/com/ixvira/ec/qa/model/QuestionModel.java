package com.ixvira.ec.qa.model;

import com.ixvira.ec.expert.model.ExpertModel;

/**
 * A question row in the lists. status: 0 waiting, 1 answered, 2 expired, 3 to adopt, 4 closed,
 * -4 refused. price is in fen.
 */
public class QuestionModel {

    public long id;

    public String title;

    public String createTime;

    public int status;

    public int answerStatus;

    public int listenStatus;

    public int authorId;

    public String authorName;

    public String avatar;

    public int authorLstCount;

    public int authorAskCount;

    public String fieldName;

    public int price;

    public int listenCount;

    public int audioLen;

    public String answerTime;

    public ExpertModel expert;

    public String getTitle() {
        return title;
    }
}
