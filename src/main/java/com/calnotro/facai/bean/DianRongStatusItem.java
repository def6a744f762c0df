/*
 * Loan channel status: balances, limits, tips, an apply URL, and a step holding a status and a
 * marriage flag.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class DianRongStatusItem {
    public String channel;// ximu, dianrong
    public String apply_url, code_name, inte, limit, status_text, status_tips;
    public double available_bal, spending_bal, total_bal;
    public int status;// 6已开通
    public ArrayList<String> tips;
    public Step step;

    public boolean isOpen() {
        return status == 6;
    }

    /**
     * The constant is compared first, so a null channel gives false instead of throwing.
     */
    public boolean isXiMu() {
        return "ximu".equals(channel);
    }

    public static class Step {
        public int status;
        public boolean marry_state;
    }
}
