/*
 * Cart list request with no parameters of its own; CommonParamsBuilder builds the call.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/cart/cart_list", builder = CommonParamsBuilder.class)
public class GetShopCarParams extends RequestParams {
}
