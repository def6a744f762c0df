package com.calnotro.facai.bean;

/**
 * One return row: id, time, status and total amount.
 */
public class ReturnListItem {
    public String createTime, rid;
    public int myStatus;
    public double totalAmount;
}
