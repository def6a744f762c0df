/*
 * Request to api/customer/addallgoodssave carrying the cid and multiple fields, signed by
 * CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/addallgoodssave", builder = CommonParamsBuilder.class)
public class AddallgoodParams extends RequestParams {
    public int cid;
    public double multiple;

    public AddallgoodParams(int cid, double multiple) {
        this.cid = cid;
        this.multiple = multiple;
        // Both timeouts are 45 seconds, and a retry count of zero means a failed attempt is not
        // resent automatically.
        setConnectTimeout(45000);
        setReadTimeout(45000);
        setMaxRetryCount(0);
    }
}
