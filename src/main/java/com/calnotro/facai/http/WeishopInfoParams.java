/*
 * Shop info request with no fields on newapi, built through FdbParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "newapi/shop/info", builder = FdbParamsBuilder.class)
public class WeishopInfoParams extends RequestParams {
}
