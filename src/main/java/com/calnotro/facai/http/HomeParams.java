/*
 * Home page request that passes the caller's token explicitly as the user_token parameter.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/index/home", builder = CommonParamsBuilder.class)
public class HomeParams extends RequestParams {
    public HomeParams(String token) {
        addParameter("user_token", token);
    }
}
