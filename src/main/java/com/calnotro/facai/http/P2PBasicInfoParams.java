/*
 * Sends a P2PBasicInfo bean to the basic-info endpoint as form fields, one per top-level Gson
 * property.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.bean.P2PBasicInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/basic_info", builder = CommonParamsBuilder.class)
public class P2PBasicInfoParams extends RequestParams {
    public P2PBasicInfoParams(P2PBasicInfo info) {
        // Every non-null field of info goes under its own name.
        JsonObject json = new Gson().toJsonTree(info).getAsJsonObject();
        for (String key : json.keySet()) {
            // getAsString gives primitives as text, so 3 becomes "3"; a nested object property
            // throws here.
            addParameter(key, json.get(key).getAsString());
        }
    }
}
