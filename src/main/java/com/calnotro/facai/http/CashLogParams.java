/*
 * Paged cash log request; this class adds only the page number.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/wallet/cash_log", builder = CommonParamsBuilder.class)
public class CashLogParams extends RequestParams {
    public CashLogParams(int page) {
        addParameter("page", page);
    }
}
