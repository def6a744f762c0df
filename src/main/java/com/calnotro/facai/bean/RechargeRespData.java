/*
 * Recharge response: payment data, channel flags and trade identifiers.
 */
package com.calnotro.facai.bean;

public class RechargeRespData {
    public LklData pay_data;
    public int lkl_alipay, lkl_wechat;
    public String out_trade_no, wxmini_username, wxmini_path;
}
