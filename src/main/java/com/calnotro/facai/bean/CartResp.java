/*
 * Cart response holding the cart items, step coupons, stop-order flag and message, and
 * free-shipping thresholds.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class CartResp extends CommonResp {
    public ArrayList<CartItem> Datas;
    public ArrayList<CouponsItem> stepCoupons;
    public boolean hasCoupons, IsStopOrder;
    public int B2fNum, FreeConQty;
    public String ConTips, IsStopOrderMsg;
    public double FreeConMoney;

    /**
     * One step coupon: the amount threshold and the total discount.
     */
    public static class CouponsItem {
        public double if_amount, total_discount_amount;
    }
}
