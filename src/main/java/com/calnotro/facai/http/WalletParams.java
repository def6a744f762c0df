package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Wallet summary of the current user (Uid); reply DataResp<WalletResp>.
 */
@HttpRequest(path = "api/wallet/info", builder = CommonParamsBuilder.class)
public class WalletParams extends RequestParams {
}
