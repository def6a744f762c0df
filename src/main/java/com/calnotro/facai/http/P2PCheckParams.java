/*
 * Contract check request for one loan; the integer loan number is sent under the key load_no.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/check_contract", builder = CommonParamsBuilder.class)
public class P2PCheckParams extends RequestParams {
    public P2PCheckParams(int loadNo) {
        addParameter("load_no", loadNo);
    }
}
