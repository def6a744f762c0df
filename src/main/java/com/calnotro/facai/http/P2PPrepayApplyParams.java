/*
 * Prepayment application: the loan id and the amount are both passed as unchanged strings under id
 * and amount.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/prepayment_apply", builder = CommonParamsBuilder.class)
public class P2PPrepayApplyParams extends RequestParams {
    public P2PPrepayApplyParams(String id, String amount) {
        addParameter("id", id);
        addParameter("amount", amount);
    }
}
