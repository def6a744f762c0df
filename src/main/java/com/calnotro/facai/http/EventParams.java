/*
 * Activity info request for one activity, identified by a string id.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/activity/info", builder = CommonParamsBuilder.class)
public class EventParams extends RequestParams {
    public EventParams(String id) {
        addParameter("id", id);
    }
}
