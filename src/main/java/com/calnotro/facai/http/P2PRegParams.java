/*
 * Request to the p2p e-sign registration endpoint with no fields, via CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/esign_reg", builder = CommonParamsBuilder.class)
public class P2PRegParams extends RequestParams {
}
