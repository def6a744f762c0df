/*
 * Request for the customer's message count with no fields, built through CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/msg_count", builder = CommonParamsBuilder.class)
public class MsgCountParams extends RequestParams {
}
