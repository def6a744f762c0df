/*
 * Growth request with no parameters of its own; CommonParamsBuilder builds it.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/growth", builder = CommonParamsBuilder.class)
public class GrowthParams extends RequestParams {
}
