/*
 * Return list filtered by an integer type passed straight through; no paging field is sent.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/returngoods/return_list", builder = CommonParamsBuilder.class)
public class ReturnListParams extends RequestParams {
    public ReturnListParams(int type) {
        addParameter("type", type);
    }
}
