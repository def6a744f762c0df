/*
 * Paged list of sale goods on newapi through FdbParamsBuilder, filtered by a category string and
 * an integer status code.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "newapi/goods/salelist", builder = FdbParamsBuilder.class)
public class WeishopSaleGoodListParams extends RequestParams {
    public WeishopSaleGoodListParams(int page, String cate, int status) {
        addParameter("page", page);
        addParameter("cate", cate);
        // 6001 on sale, 6002 off the shelf, 6003 stopped.
        addParameter("status", status);
    }
}
