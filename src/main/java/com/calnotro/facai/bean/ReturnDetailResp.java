package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * Return detail: carriers, logistics pictures, express info, freight, items, rejections and
 * status.
 */
public class ReturnDetailResp extends CommonResp {
    public ArrayList<String> company, logistics_pic;
    public String express, expressOddNumber, rid;
    public double freight;
    public ArrayList<ReturnEditItem> item;
    public ArrayList<RejectInfo> rejected;
    public int status;

    /**
     * One rejection: its time and message.
     */
    public static class RejectInfo {
        public String create_time, msg;
    }
}
