/*
 * Paged favourites list request that sends page and size, so the caller chooses the page length.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/collect_list", builder = CommonParamsBuilder.class)
public class CollectListParams extends RequestParams {
    public CollectListParams(int page, int size) {
        addParameter("page", page);
        addParameter("size", size);
    }
}
