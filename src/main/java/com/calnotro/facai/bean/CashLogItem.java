package com.calnotro.facai.bean;

/**
 * One cash log row: its id, time text and money amount.
 */
public class CashLogItem {
    public int id;
    public String time;
    public double money;
}
