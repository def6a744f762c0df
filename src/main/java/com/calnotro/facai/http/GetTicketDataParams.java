/*
 * Paged coupon center request; pageSize goes out under the name size.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/coupon/coupon_center", builder = CommonParamsBuilder.class)
public class GetTicketDataParams extends RequestParams {
    public GetTicketDataParams(int page, int pageSize) {
        addParameter("page", page);
        addParameter("size", pageSize);
    }
}
