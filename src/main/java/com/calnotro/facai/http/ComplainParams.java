/*
 * Suggestion submit request that sends the text and phone as plain parameters.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.utils.JsonUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/suggest", builder = CommonParamsBuilder.class)
public class ComplainParams extends RequestParams {
    public ComplainParams(String content, String phone, ArrayList<String> pics) {
        addParameter("Content", content);
        addParameter("Mobile", phone);
        // The image list becomes one JSON array string; for example, two pictures send Imgs as a
        // two-element array.
        addParameter("Imgs", JsonUtils.toJson(pics));
    }
}
