/*
 * Paged goods list from the newapi shop endpoints, filtered by category text and built through
 * FdbParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "newapi/goods/list", builder = FdbParamsBuilder.class)
public class WeishopGoodListParams extends RequestParams {
    public WeishopGoodListParams(int page, String cate) {
        addParameter("page", page);
        // cate: one category id or several joined with ",".
        addParameter("cate", cate);
    }
}
