/*
 * Wallet recharge request: the amount string passes through unchanged, and the isAli flag picks
 * the pay type.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/wallet/recharge", builder = CommonParamsBuilder.class)
public class ReChargeParams extends RequestParams {
    public ReChargeParams(String amount, boolean isAli) {
        addParameter("amount", amount);
        // pay_type 1 is Alipay, 2 WeChat.
        addParameter("pay_type", isAli ? 1 : 2);
    }
}
