package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * Loan list plus the balance totals for it.
 */
public class P2PListRespData {
    public ArrayList<P2PItem> list;
    public Blance bal_stat;

    /**
     * Available, spending and total balances.
     */
    public static class Blance {
        public double available_bal, spending_bal, total_bal;
    }
}
