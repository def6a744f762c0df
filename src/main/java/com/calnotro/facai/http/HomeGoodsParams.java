/*
 * Home goods request with no parameters of its own; CommonParamsBuilder builds the call.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/index/home_goods", builder = CommonParamsBuilder.class)
public class HomeGoodsParams extends RequestParams {
}
