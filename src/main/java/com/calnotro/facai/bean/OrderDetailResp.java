/*
 * Order detail response: amounts, receiver, SKUs and flags that drive pay, return and debt
 * display.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class OrderDetailResp extends CommonResp {
    public double ChargeRate;// 资费
    public String ConTips;
    public String CreateTime, PCD, Address, ReceiverName, ReceiverMobile;
    public double CouponProAmount;// 优惠券优惠
    public double DepositAmount, AvailableBal;
    public String ExpireTime, OrderId;
    public double Freight, PayAmount;
    public double IntegralProAmount, OrderAmount;
    public double PaidAmount;
    public double OtherProAmount;// 其它优惠
    public int PayStatus;
    public double WalletBalance;
    public ArrayList<OrderSkuItem> Sku;
    public int Type;
    public int TimeOut, isDone, is_cancel, isAblePayBalance;
    public BaiLingStatus bl_status;
    public boolean LoanStatus;
    public double HAmount;
    public DebtItem DebtOrderInfo;
    public int lkl_alipay, lkl_wechat;// 是否可使用
    public ArrayList<String> returnPrompt;
    public int returnPromptEnd,
            returnPromptStrat,
            isPaidDepositAmount;
    public String wxmini_username, wxmini_path;
    public double proAmount;//优惠金额

    public boolean canPay() {
        // Payable unless PayStatus is 3 or the order is cancelled.
        return PayStatus != 3 && is_cancel == 0;
    }

    public boolean canReturn() {
        return isDone == 1;
    }

    public double getDebt() {
        if (DebtOrderInfo != null) {
            // With no DebtOrderInfo the debt is 0.
            return DebtOrderInfo.amount;
        }
        return 0;
    }

    /**
     * Three amounts nested under bl_status.
     */
    public static class BaiLingStatus {
        public double amount, minAmount, avAmount;
    }
}
