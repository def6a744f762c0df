/*
 * Common reply carrying coupon entries, reusing TicketAllDataItem, plus a TicketNum in Dics.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class TicketUserData extends CommonResp {
    public ArrayList<TicketAllDataItem> items;
    public TicketNum Dics;
}
