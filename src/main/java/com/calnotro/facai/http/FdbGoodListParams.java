/*
 * Paged bargain goods list that uses FdbParamsBuilder and a newapi path instead of the common
 * builder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "newapi/bargain/goods_list", builder = FdbParamsBuilder.class)
public class FdbGoodListParams extends RequestParams {
    public FdbGoodListParams(int page) {
        addParameter("page", page);
    }
}
