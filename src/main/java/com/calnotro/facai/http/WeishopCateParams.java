/*
 * Category request with no fields on newapi, built through FdbParamsBuilder instead of
 * CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "newapi/goods/cate", builder = FdbParamsBuilder.class)
public class WeishopCateParams extends RequestParams {
}
