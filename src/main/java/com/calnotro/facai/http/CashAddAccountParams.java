/*
 * Adds a cash-out account, sending its type flag, the account string and the holder's name.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/wallet/account_add", builder = CommonParamsBuilder.class)
public class CashAddAccountParams extends RequestParams {
    public CashAddAccountParams(boolean isAli, String account, String name) {
        // type 1 is Alipay, 2 WeChat.
        addParameter("type", isAli ? 1 : 2);
        addParameter("account", account);
        addParameter("account_name", name);
    }
}
