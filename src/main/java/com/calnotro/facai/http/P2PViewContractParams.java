/*
 * Contract preview request for an order. The two booleans go out as 1 or 0, and time is sent as
 * days. P2PCommitParams reuses this constructor for apply_loan.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/view_contract", builder = CommonParamsBuilder.class)
public class P2PViewContractParams extends RequestParams {
    public P2PViewContractParams(String orderId, boolean useWallet, int time, boolean isXiMu) {
        addParameter("order_id", orderId);
        addParameter("use_wallet", useWallet ? 1 : 0);
        addParameter("days", time);
        addParameter("is_ximu", isXiMu ? 1 : 0);
    }
}
