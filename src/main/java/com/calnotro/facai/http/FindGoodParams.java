/*
 * Category request on api/goods/category; it carries no parameters of its own.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/goods/category", builder = CommonParamsBuilder.class)
public class FindGoodParams extends RequestParams {
}
