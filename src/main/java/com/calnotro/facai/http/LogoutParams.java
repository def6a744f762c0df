/*
 * Request to api/customer/delete_account with no parameters of its own; only the builder's common
 * parameters and token are sent.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/delete_account", builder = CommonParamsBuilder.class)
public class LogoutParams extends RequestParams {
}
