package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * One wallet entry; type 1 = a withdrawal (CashLogItem.id), 0 = a ledger entry (WalletLogItem.id).
 * Reply DataResp<WalletLogItem>.
 */
@HttpRequest(path = "api/wallet/log_detail", builder = CommonParamsBuilder.class)
public class WalletLogDetailParams extends RequestParams {
    public WalletLogDetailParams(int id, boolean isCash) {
        addParameter("id", id);
        addParameter("type", isCash ? 1 : 0);
    }
}
