package com.ixvira.ec.expert.model;

/**
 * One income record. type: 0 answered, 1 invite, 2 listened, 3 withdrawal, 4 reward. amount is in
 * fen and negative for a withdrawal.
 */
public class IncomeListModel {

    public int type;

    public String createTime;

    public int amount;
}
