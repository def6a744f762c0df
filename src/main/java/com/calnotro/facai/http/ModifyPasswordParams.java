/*
 * Request to the modify-password endpoint with the mobile number, the new password and a code,
 * each sent as a form field under the name given.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/modify_password", builder = CommonParamsBuilder.class)
public class ModifyPasswordParams extends RequestParams {
    public ModifyPasswordParams(String mobile, String password, String code) {
        addParameter("mobile", mobile);
        addParameter("password", password);
        addParameter("code", code);
    }
}
