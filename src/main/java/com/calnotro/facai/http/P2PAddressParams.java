/*
 * Request to the p2p address endpoint, passing the caller's integer version under the key version.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/address", builder = CommonParamsBuilder.class)
public class P2PAddressParams extends RequestParams {
    public P2PAddressParams(int ver) {
        addParameter("version", ver);
    }
}
