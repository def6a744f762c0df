/*
 * Request for the login endpoint, sending the mobile number and password as form fields through
 * CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/login", builder = CommonParamsBuilder.class)
public class LoginParams extends RequestParams {
    public LoginParams(String uname, String pwd) {
        addParameter("mobile", uname);
        addParameter("password", pwd);
    }
}
