/*
 * Receive request for a single coupon, named by coupon_id.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/coupon/receive", builder = CommonParamsBuilder.class)
public class GetTicketParams extends RequestParams {
    public GetTicketParams(int couponId) {
        addParameter("coupon_id", couponId);
    }
}
