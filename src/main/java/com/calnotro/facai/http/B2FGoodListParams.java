/*
 * Paged b2f goods list request; the page number is its only parameter of its own.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/b2f/goods_list", builder = CommonParamsBuilder.class)
public class B2FGoodListParams extends RequestParams {
    public B2FGoodListParams(int page) {
        addParameter("page", page);
    }
}
