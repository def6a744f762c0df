/*
 * One coupon entry with text fields, a key/value type, counts, a system number and a pickup flag.
 */
package com.calnotro.facai.bean;

public class TicketAllDataItem {
    public String CouponInfo, Price, RangeOfUse, TimeFrame;
    public KeystrValuestr CouponType;
    public int HaveCount, SurplusNb, SysNo;
    public boolean IsPickUp;
}
