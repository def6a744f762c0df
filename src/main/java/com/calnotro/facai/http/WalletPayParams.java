/*
 * Pays an order from the wallet; the order id goes under OrderId, as in order tracking.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/wallet_pay", builder = CommonParamsBuilder.class)
public class WalletPayParams extends RequestParams {
    public WalletPayParams(String orderId) {
        addParameter("OrderId", orderId);
    }
}
