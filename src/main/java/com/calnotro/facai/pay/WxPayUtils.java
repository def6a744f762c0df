/*
 * Builds WeChat app-pay messages. getPrepayParams makes the signed XML body for the unified order,
 * decodeXml reads an XML reply into a map, and sendWxReq signs and sends the pay request for a
 * given prepay id. Both signatures go through sign over a TreeMap, so keys come out sorted, and
 * each message gets a fresh nonceStr.
 */
package com.calnotro.facai.pay;

import android.text.TextUtils;
import android.util.Xml;

import com.calnotro.facai.utils.DigestUtils;
import com.calnotro.facai.utils.LogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import config.ApiConfig.WxNotifyUrl;

/**
 * WeChat app pay: the unified-order request body, its XML answer, and the pay request for the
 * WeChat app, signed with the merchant key from the pay settings.
 */
public class WxPayUtils {

    public static String getPrepayParams(String outTradeNo, String body, String attach, String totalFee, String notifyUrl) {
        // A TreeMap keeps keys in ascending order, and both the signature and the XML follow that
        // order.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("appid", WxNotifyUrl.appId);
        params.put("mch_id", WxNotifyUrl.mchId);
        params.put("nonce_str", nonceStr());
        params.put("body", body);
        params.put("attach", attach);
        params.put("out_trade_no", outTradeNo);
        params.put("total_fee", totalFee);
        // the paying terminal's own address, as the unified order asks for it
        params.put("spbill_create_ip", "127.0.0.1");
        params.put("notify_url", notifyUrl);
        params.put("trade_type", "APP");
        // The signature is computed before sign is put in, so it never covers itself; the XML then
        // carries it.
        params.put("sign", sign(params));
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Empty or null values are left out here as they are in sign, so the body carries the
            // fields that were signed, plus sign.
            if (!TextUtils.isEmpty(entry.getValue())) {
                xml.append('<').append(entry.getKey()).append("><![CDATA[").append(entry.getValue())
                        .append("]]></").append(entry.getKey()).append('>');
            }
        }
        return xml.append("</xml>").toString();
    }

    /**
     * The child elements of the answer's &lt;xml&gt; by name; empty when it does not parse.
     */
    public static HashMap<String, String> decodeXml(String content) {
        HashMap<String, String> map = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // The root xml element is skipped, so only its children become entries.
                if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
                    // nextText reads a leaf element's text and moves to its end tag; if a name
                    // appears twice, the last value is kept.
                    map.put(parser.getName(), parser.nextText());
                }
            }
        } catch (Exception e) {
            // Entries read before the error stay in the map, so a partly parsed answer returns
            // them.
            LogUtils.log(e.getMessage());
        }
        return map;
    }

    public static void sendWxReq(IWXAPI api, String prepayId) {
        PayReq req = new PayReq();
        req.appId = WxNotifyUrl.appId;
        req.partnerId = WxNotifyUrl.mchId;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr();
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The second signature uses the pay request's own lower-case key names, not the PayReq
        // field names; all six fields must be set before signing.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("appid", req.appId);
        params.put("noncestr", req.nonceStr);
        params.put("package", req.packageValue);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("timestamp", req.timeStamp);
        req.sign = sign(params);
        api.sendReq(req);
    }

    private static String nonceStr() {
        // MD5, through DigestUtils, of a random integer from 0 to 9999.
        return DigestUtils.md5(String.valueOf(new Random().nextInt(10000)));
    }

    /**
     * MD5 of the non-empty parameters as k=v sorted by key, joined by &amp;, then &amp;key=apiKey;
     * upper case.
     */
    private static String sign(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        // The merchant key goes last, after the trailing &, giving for example
        // appid=a&body=b&key=K.
        sb.append("key=").append(WxNotifyUrl.apiKey);
        return DigestUtils.md5(sb.toString()).toUpperCase();
    }
}
