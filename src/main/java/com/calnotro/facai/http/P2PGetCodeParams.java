/*
 * Asks the p2p send-code endpoint for a code to the given phone, which is sent as mobile.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/send_code", builder = CommonParamsBuilder.class)
public class P2PGetCodeParams extends RequestParams {
    public P2PGetCodeParams(String phone) {
        addParameter("mobile", phone);
    }
}
