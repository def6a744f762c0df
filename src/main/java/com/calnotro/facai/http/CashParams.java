/*
 * Cash request that keeps the account id and amount in public fields rather than added parameters,
 * and xUtils sends those fields itself. The amount is a string, so it reaches the server exactly
 * as the caller formatted it.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/wallet/cash", builder = CommonParamsBuilder.class)
public class CashParams extends RequestParams {
    public int account_id;
    public String amount;

    public CashParams(int accountId, String amount) {
        this.account_id = accountId;
        this.amount = amount;
    }
}
