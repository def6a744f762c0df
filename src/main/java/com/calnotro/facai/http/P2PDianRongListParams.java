/*
 * Paged loan list request. The one-argument constructor sends only page; the two-argument one
 * chains to it first, so page is added before the type field.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/loan_list", builder = CommonParamsBuilder.class)
public class P2PDianRongListParams extends RequestParams {
    public P2PDianRongListParams(int page) {
        addParameter("page", page);
    }

    public P2PDianRongListParams(boolean isXiMu, int page) {
        this(page);
        // Without a type every loan is listed; 1 DianRong, 2 XiMu.
        addParameter("type", isXiMu ? 2 : 1);
    }
}
