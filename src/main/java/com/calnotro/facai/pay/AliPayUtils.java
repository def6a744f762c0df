package com.calnotro.facai.pay;

import android.util.Base64;

import com.calnotro.facai.utils.LogUtils;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import config.ApiConfig.AliNotifyUrl;

/**
 * Order string for Alipay's mobile pay (partner, seller and RSA key from the pay settings).
 */
public class AliPayUtils {

    public static String getOrderInfo(String outTradeNo, String subject, String body, String price, String notifyUrl) {
        return "partner=\"" + AliNotifyUrl.partner + "\""
                + "&seller_id=\"" + AliNotifyUrl.seller + "\""
                + "&out_trade_no=\"" + outTradeNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&notify_url=\"" + notifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
    }

    /**
     * The order string with its SHA1withRSA signature (PKCS8 key, Base64, URL-encoded). AbsPayActivity
     * hands the result straight to PayTask and reads the outcome from Alipay's answer, so a missing or
     * bad key gives the order string unsigned, which Alipay refuses.
     */
    public static String getPayInfo(String orderInfo) {
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(AliNotifyUrl.rsaPrivate, Base64.DEFAULT))));
            signature.update(orderInfo.getBytes("UTF-8"));
            String sign = URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
            return orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        } catch (Exception e) {
            LogUtils.log(e.getMessage());
            return orderInfo;
        }
    }
}
