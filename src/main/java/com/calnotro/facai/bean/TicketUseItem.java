/*
 * Coupon code, info and price as strings; it implements Serializable so Java serialization can
 * write it.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;

public class TicketUseItem implements Serializable {
    public String CouponCode, CouponInfo, Price;
}
