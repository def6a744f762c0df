package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * A page of orders plus the total count.
 */
public class OrderListResp extends CommonResp {
    public ArrayList<OrderItem> Items;
    public int TotalCount;
}
