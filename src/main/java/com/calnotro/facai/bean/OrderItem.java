package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * One order row with times, status codes, amount, item texts and optional sub-orders.
 */
public class OrderItem {
    public String CreateTime, ExpireTime, OrderNo;
    public int IsAblePayBalance, IsPaidDepositAmount, OrderStatus, OrderType, PayStatus, Quantity;
    public double PayAmount;
    public ArrayList<String> Items;
    public ArrayList<OrderItem> SubOrderList;
    public int IsNoyoke;// 1诺

    /**
     * A null list and an empty list both give false.
     */
    public boolean hasChildOrder() {
        return SubOrderList != null && SubOrderList.size() > 0;
    }

    public boolean isNym() {
        return IsNoyoke == 1;
    }
}
