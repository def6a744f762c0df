/*
 * Loan detail request; the integer loan number goes under load_no, as in the contract check.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/loan_detail", builder = CommonParamsBuilder.class)
public class P2PDetailParams extends RequestParams {
    public P2PDetailParams(int loadNo) {
        addParameter("load_no", loadNo);
    }
}
