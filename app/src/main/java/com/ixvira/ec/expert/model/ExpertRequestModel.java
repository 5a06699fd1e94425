package com.ixvira.ec.expert.model;

/**
 * Body of the expert application; the field names are the JSON keys.
 */
public class ExpertRequestModel {

    /**
     * Chosen field ids joined with ",".
     */
    public String fieldStr;

    public String phone;

    public String name;

    public String title;

    public String intro;

    public String vCode;
}
