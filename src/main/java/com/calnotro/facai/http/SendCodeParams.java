/*
 * Requests a verification code for a mobile number; the integer type, passed through unchanged,
 * tells the endpoint which flow the code is for.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/send_code", builder = CommonParamsBuilder.class)
public class SendCodeParams extends RequestParams {
    public SendCodeParams(String mobile, int type) {
        addParameter("mobile", mobile);
        // 1 register, 2 forgotten password, 3 change password.
        addParameter("type", type);
    }
}
