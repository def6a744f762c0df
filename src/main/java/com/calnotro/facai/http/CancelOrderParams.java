/*
 * Cancel request for one order; the order id goes out as the OrderId form parameter.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/cancel_order", builder = CommonParamsBuilder.class)
public class CancelOrderParams extends RequestParams {
    public CancelOrderParams(String orderId) {
        addParameter("OrderId", orderId);
    }
}
