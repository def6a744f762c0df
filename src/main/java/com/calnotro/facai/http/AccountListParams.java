/*
 * Request for api/wallet/account_list with no parameters of its own; it carries only what
 * CommonParamsBuilder adds.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/wallet/account_list", builder = CommonParamsBuilder.class)
public class AccountListParams extends RequestParams {
}
