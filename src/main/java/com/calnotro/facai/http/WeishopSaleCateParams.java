/*
 * Request for sale categories with no fields on newapi, via FdbParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "newapi/goods/salecate", builder = FdbParamsBuilder.class)
public class WeishopSaleCateParams extends RequestParams {
}
