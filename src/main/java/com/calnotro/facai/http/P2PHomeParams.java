/*
 * Request for the p2p home data with no fields, built through CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/home", builder = CommonParamsBuilder.class)
public class P2PHomeParams extends RequestParams {
}
