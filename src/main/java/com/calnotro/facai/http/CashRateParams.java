/*
 * Cash rate request with no parameters of its own; CommonParamsBuilder supplies the rest.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/wallet/cash_rate", builder = CommonParamsBuilder.class)
public class CashRateParams extends RequestParams {
}
