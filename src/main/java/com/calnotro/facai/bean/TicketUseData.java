/*
 * List holder for TicketUseItem entries; TicketPointResp holds one as CouponData.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class TicketUseData {
    public ArrayList<TicketUseItem> items;
}
