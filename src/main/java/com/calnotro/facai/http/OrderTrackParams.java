/*
 * Order tracking request; the order id is sent as a string under the capitalised key OrderId.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/order_track", builder = CommonParamsBuilder.class)
public class OrderTrackParams extends RequestParams {
    public OrderTrackParams(String orderId) {
        addParameter("OrderId", orderId);
    }
}
