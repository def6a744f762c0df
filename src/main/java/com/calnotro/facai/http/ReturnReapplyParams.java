/*
 * Reapplies a return identified by its rid string, posted to the returngoods reapply endpoint.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/returngoods/reapply", builder = CommonParamsBuilder.class)
public class ReturnReapplyParams extends RequestParams {
    public ReturnReapplyParams(String rid) {
        addParameter("rid", rid);
    }
}
