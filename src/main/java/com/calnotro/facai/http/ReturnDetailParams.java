/*
 * Detail of one return, identified by the rid string as in the cancel and reapply requests.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/returngoods/return_detail", builder = CommonParamsBuilder.class)
public class ReturnDetailParams extends RequestParams {
    public ReturnDetailParams(String rid) {
        addParameter("rid", rid);
    }
}
