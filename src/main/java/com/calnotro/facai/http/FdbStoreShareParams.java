/*
 * Share request for one good on newapi/goods/share, built by FdbParamsBuilder and sending only
 * goods_id.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "newapi/goods/share", builder = FdbParamsBuilder.class)
public class FdbStoreShareParams extends RequestParams {
    public FdbStoreShareParams(int goodId) {
        addParameter("goods_id", goodId);
    }
}
