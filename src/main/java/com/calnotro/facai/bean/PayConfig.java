package com.calnotro.facai.bean;

/**
 * Payment settings for Alipay and WeChat Pay: ids, keys and notify URLs for orders and wallet.
 */
public class PayConfig {
    public String alipay_order_notify_url, alipay_partner, alipay_rsa_private, alipay_seller, alipay_wallet_notify_url;
    public String wxpay_api_key, wxpay_app_id, wxpay_mch_id, wxpay_order_notify_url, wxpay_wallet_notify_url;
}
