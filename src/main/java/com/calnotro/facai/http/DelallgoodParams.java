/*
 * Sends cid through its public field, which xUtils adds as a parameter, instead of calling
 * addParameter.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/delallgoodssave", builder = CommonParamsBuilder.class)
public class DelallgoodParams extends RequestParams {
    public int cid;

    public DelallgoodParams(int cid) {
        this.cid = cid;
    }
}
