/*
 * Detail request for one order, sending the order's id as the OrderId parameter.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/order_detail", builder = CommonParamsBuilder.class)
public class GetOrderDetailParams extends RequestParams {
    public GetOrderDetailParams(String orderId) {
        addParameter("OrderId", orderId);
    }
}
