/*
 * Request for the return cart contents with no fields, built through CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/returngoods/return_car", builder = CommonParamsBuilder.class)
public class ReturnCarParams extends RequestParams {
}
