/*
 * Receive-all coupons request that sends nothing beyond what CommonParamsBuilder adds.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/coupon/receive_all", builder = CommonParamsBuilder.class)
public class GetTicketOneKeyParams extends RequestParams {
}
