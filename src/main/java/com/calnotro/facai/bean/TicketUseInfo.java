/*
 * Plain numeric holder of three double amounts and three int codes, with no behaviour.
 */
package com.calnotro.facai.bean;

public class TicketUseInfo {
    public double ada, if_amount, tda;
    public int coupon_type, if_number, is_repeat;
}
