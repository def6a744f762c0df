package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * A page of collected goods plus the total item count.
 */
public class MyCollectionResp extends CommonResp {
    public ArrayList<GoodItem> items;
    public int totalitems;
}
