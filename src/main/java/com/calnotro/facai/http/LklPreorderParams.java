/*
 * Request to api/order/lkl_preorder. outTradeNo is sent under the name orderId, the amount and
 * goods name are sent as given, and useWallet is sent as 1 or 0.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/lkl_preorder", builder = CommonParamsBuilder.class)
public class LklPreorderParams extends RequestParams {
    public LklPreorderParams(String outTradeNo, String orderAmount, String goodsName, boolean useWallet) {
        addParameter("orderId", outTradeNo);
        addParameter("orderAmount", orderAmount);
        addParameter("goodsName", goodsName);
        addParameter("useWallat", useWallet ? 1 : 0);
    }
}
