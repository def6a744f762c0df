/*
 * Queries api/order/lkl_query by trade number; the request is signed by CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/lkl_query", builder = CommonParamsBuilder.class)
public class LklQueryParams extends RequestParams {
    public LklQueryParams(String outTradeNo) {
        addParameter("outTradeNo", outTradeNo);
    }
}
