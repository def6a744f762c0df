/*
 * Request for the order payment configuration with no fields, built through CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/pay_config", builder = CommonParamsBuilder.class)
public class PayConfigParams extends RequestParams {
}
