package com.calnotro.facai.bean;

/**
 * One loan row: channel, dates, period, status, codes, URL and amounts.
 */
public class P2PItem {
    public String channel;// ximu, dianrong
    public String action_date, end_date, loan_period, loan_status, out_list_code, url, xm_list_code;
    public double apply_bal, inte;
    public int load_no;

    /**
     * The constant is compared first, so a null channel gives false.
     */
    public boolean isXiMu() {
        return "ximu".equals(channel);
    }
}
