/*
 * Wallet summary of five double amounts, from the available balance to the unpaid amount.
 */
package com.calnotro.facai.bean;

public class WalletResp {
    public double availableBalance, lockInAmount, non_present_amount, unpaidAmount, walletBalance;
}
