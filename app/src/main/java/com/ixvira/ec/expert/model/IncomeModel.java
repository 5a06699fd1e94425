package com.ixvira.ec.expert.model;

/**
 * Amounts are in fen (hundredths of a yuan).
 */
public class IncomeModel {

    public int todayAmount;

    public int totalAmount;

    public int availableAmount;

    /**
     * Number of new questions waiting for the expert.
     */
    public int askCount;
}
