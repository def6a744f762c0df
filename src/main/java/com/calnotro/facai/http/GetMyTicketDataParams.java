/*
 * Paged request for the user's own coupons, filtered by a state code, with the page and size
 * chosen by the caller.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/coupon/my_coupon", builder = CommonParamsBuilder.class)
public class GetMyTicketDataParams extends RequestParams {
    public GetMyTicketDataParams(int state, int page, int size) {
        addParameter("state", state);
        addParameter("page", page);
        addParameter("size", size);
    }
}
