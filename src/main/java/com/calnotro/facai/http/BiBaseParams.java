package com.calnotro.facai.http;

import com.calnotro.facai.utils.JsonUtils;

import org.xutils.http.RequestParams;

/**
 * Base of the BI requests: BIParamsBuilder adds nothing, so the body object is the whole payload,
 * sent as JSON.
 */
public class BiBaseParams extends RequestParams {
    public void setBody(Object body) {
        setAsJsonContent(true);
        setBodyContent(JsonUtils.toJson(body));
    }
}
