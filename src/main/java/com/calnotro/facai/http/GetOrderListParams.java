/*
 * Paged order list request; the int type code is passed through unchanged next to the page.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/order_list", builder = CommonParamsBuilder.class)
public class GetOrderListParams extends RequestParams {
    public GetOrderListParams(int type, int page) {
        addParameter("type", type);
        addParameter("page", page);
    }
}
