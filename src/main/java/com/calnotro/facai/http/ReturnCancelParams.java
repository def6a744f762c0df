/*
 * Cancels one return; its id string is sent as rid, the same key the detail and reapply requests
 * use.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/returngoods/cancel", builder = CommonParamsBuilder.class)
public class ReturnCancelParams extends RequestParams {
    public ReturnCancelParams(String rid) {
        addParameter("rid", rid);
    }
}
