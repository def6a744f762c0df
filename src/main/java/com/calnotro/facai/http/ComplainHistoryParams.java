/*
 * Paged request to suggest_list for the user's past suggestions, with the page and size chosen by
 * the caller.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/suggest_list", builder = CommonParamsBuilder.class)
public class ComplainHistoryParams extends RequestParams {
    public ComplainHistoryParams(int page, int size) {
        addParameter("page", page);
        addParameter("size", size);
    }
}
