/*
 * Payment result: an account code, account type, trade state and trade number.
 */
package com.calnotro.facai.bean;

public class LklData {
    public LklFields acc_resp_fields;
    public String account_type, trade_state, out_trade_no;

    public static class LklFields {
        public String code;
    }
}
