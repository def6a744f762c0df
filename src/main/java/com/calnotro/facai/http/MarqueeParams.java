/*
 * Request for the goods marquee with no fields, built through CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/goods/marquee", builder = CommonParamsBuilder.class)
public class MarqueeParams extends RequestParams {
}
