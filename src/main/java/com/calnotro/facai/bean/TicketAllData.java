/*
 * Coupon list reply: a list of TicketAllDataItem entries plus a total item count.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class TicketAllData {
    public ArrayList<TicketAllDataItem> items;
    public int totalitems;
}
