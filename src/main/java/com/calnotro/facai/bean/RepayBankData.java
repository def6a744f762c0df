package com.calnotro.facai.bean;

/**
 * Repayment bank details, plus per-channel bank or tip data.
 */
public class RepayBankData {
    public String capitalBankName, capitalBankNo, capitalOpenBank;
    public XimuBank ximu;
    public DianrongBank dianrong;

    public static class DianrongBank {
        public String tips;
    }

    /**
     * The ximu channel's bank name, account name and card id.
     */
    public static class XimuBank {
        public String open_bank_name, bank_account_name, bank_card_id;
    }
}
