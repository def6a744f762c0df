/*
 * Paged points list request; the state argument is sent under the name type, next to page and
 * size.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/point_list", builder = CommonParamsBuilder.class)
public class GetPointParams extends RequestParams {
    public GetPointParams(int page, int size, int state) {
        addParameter("page", page);
        addParameter("size", size);
        addParameter("type", state);
    }
}
