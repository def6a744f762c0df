/*
 * Asks for one good's share poster through FdbParamsBuilder, naming the good by goods_id.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "newapi/goods/share_poster", builder = FdbParamsBuilder.class)
public class FdbGoodShareParams extends RequestParams {
    public FdbGoodShareParams(int goodId) {
        addParameter("goods_id", goodId);
    }
}
