/*
 * Address list request with no parameters of its own; CommonParamsBuilder builds the request.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/address_list", builder = CommonParamsBuilder.class)
public class GetAddressParams extends RequestParams {
}
