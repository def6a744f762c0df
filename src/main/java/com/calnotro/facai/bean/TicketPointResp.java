package com.calnotro.facai.bean;

public class TicketPointResp {
    public double DepositAmount, ConsumableAmount, LogisticPrice, NoyokeDiscount, NoyokeLogisticPrice;
    public int PointNum;
    public String ConTips;
    public TicketUseData CouponData;
    public DebtItem DebtOrderInfo;

    /**
     * 0 when there is no earlier debt, as OrderDetailResp.getDebt().
     */
    public double getDebt() {
        return DebtOrderInfo != null ? DebtOrderInfo.amount : 0;
    }

    /**
     * The order the debt comes from, "" when there is no debt.
     */
    public String getDebtOrder() {
        return DebtOrderInfo != null ? DebtOrderInfo.OrderId : "";
    }
}
