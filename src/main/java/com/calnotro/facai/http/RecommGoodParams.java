/*
 * Request for recommended goods with no fields, built through CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/goods/recommend", builder = CommonParamsBuilder.class)
public class RecommGoodParams extends RequestParams {
}
