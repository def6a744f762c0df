package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/sign_info", builder = CommonParamsBuilder.class)
public class GetSignInfoParams extends RequestParams {
    public GetSignInfoParams(boolean isHandle) {
        // 1 signs in now, 0 only reads the sign-in state.
        addParameter("is_sign", isHandle ? 1 : 0);
    }
}
