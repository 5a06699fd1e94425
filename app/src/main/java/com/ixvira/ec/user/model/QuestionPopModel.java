package com.ixvira.ec.user.model;

/**
 * A question of the user's to offer in a pop-up after binding a phone. status: 0 pending, 1
 * answered, 2 expired. channel may be null.
 */
public class QuestionPopModel {

    public long id;

    public int status;

    public int answerCount;

    public String channel;

    public String queName;
}
