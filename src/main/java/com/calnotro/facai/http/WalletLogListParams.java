/*
 * Paged wallet log query; the state and source filters and the page and size are all integers,
 * sent unchanged in that order.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/wallet/log_list", builder = CommonParamsBuilder.class)
public class WalletLogListParams extends RequestParams {
    public WalletLogListParams(int state, int source, int page, int size) {
        // state 1 all, 2 income, 3 spending; source -1 all.
        addParameter("state", state);
        addParameter("source", source);
        addParameter("page", page);
        addParameter("size", size);
    }
}
