package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * Cash log rows grouped under one month label.
 */
public class CashLogRespData {
    public String month;
    public ArrayList<CashLogItem> items;
}
