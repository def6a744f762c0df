package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * Balance totals plus the list of loan items.
 */
public class P2PData {
    public double available_bal, spending_bal, total_bal;
    public ArrayList<P2PItem> list;
}
