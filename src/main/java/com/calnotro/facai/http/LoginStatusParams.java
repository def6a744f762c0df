/*
 * Request to the login-status endpoint with no fields of its own, built by CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/login_status", builder = CommonParamsBuilder.class)
public class LoginStatusParams extends RequestParams {
}
