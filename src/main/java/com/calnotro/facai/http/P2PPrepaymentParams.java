/*
 * Prepayment info request for a loan id and an order amount; the amount string is sent as
 * order_money without being parsed.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/prepayment_info", builder = CommonParamsBuilder.class)
public class P2PPrepaymentParams extends RequestParams {
    public P2PPrepaymentParams(String id, String orderMoney) {
        addParameter("id", id);
        addParameter("order_money", orderMoney);
    }
}
