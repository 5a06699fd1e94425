package com.ixvira.ec.expert.model;

public class InviteModel {

    /**
     * Reward earned by inviting, in fen.
     */
    public int amount;

    /**
     * Number of people invited.
     */
    public int num;

    public String inviteCode;
}
