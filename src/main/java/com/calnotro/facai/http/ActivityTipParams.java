/*
 * Activity tip request with no parameters of its own; CommonParamsBuilder builds the rest of the
 * call.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/index/activity_tip", builder = CommonParamsBuilder.class)
public class ActivityTipParams extends RequestParams {
}
