/*
 * Coupon detail request posted to coupon_detail, naming the coupon by its integer id.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/coupon/coupon_detail", builder = CommonParamsBuilder.class)
public class TicketDetailParams extends RequestParams {
    public TicketDetailParams(int id) {
        addParameter("id", id);
    }
}
