package com.calnotro.facai.http;

import org.xutils.http.annotation.HttpRequest;

/**
 * Applies for the loan with the same fields as P2PViewContractParams.
 */
@HttpRequest(path = "api/p2p/apply_loan", builder = CommonParamsBuilder.class)
public class P2PCommitParams extends P2PViewContractParams {
    public P2PCommitParams(String orderId, boolean useWallet, int time, boolean isXiMu) {
        super(orderId, useWallet, time, isXiMu);
    }
}
