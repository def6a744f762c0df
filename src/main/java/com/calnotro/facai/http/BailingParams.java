package com.calnotro.facai.http;

import com.calnotro.facai.utils.FormatUtils;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Without arguments this asks for the credit status; with an order it pays that order on credit.
 */
@HttpRequest(path = "api/p2p/bailing", builder = CommonParamsBuilder.class)
public class BailingParams extends RequestParams {
    public BailingParams() {
    }

    public BailingParams(String orderId, double price, boolean useWallet) {
        addParameter("order_id", orderId);
        addParameter("amount", FormatUtils.formatDecimal(price));
        addParameter("use_wallet", useWallet ? 1 : 0);
    }
}
