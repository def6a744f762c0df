/*
 * Removes one entry from the return cart by integer id, posted to delete_return_car.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/returngoods/delete_return_car", builder = CommonParamsBuilder.class)
public class ReturnGoodDeleteParams extends RequestParams {
    public ReturnGoodDeleteParams(int id) {
        addParameter("id", id);
    }
}
