/*
 * Logout request with no parameters of its own, built by CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/logout", builder = CommonParamsBuilder.class)
public class LoginOutParams extends RequestParams {
}
