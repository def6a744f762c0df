/*
 * Favourite toggle request for one good, naming the good by goods_id.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/collect", builder = CommonParamsBuilder.class)
public class CollectParams extends RequestParams {
    public CollectParams(int goodsId, boolean isCollect) {
        addParameter("goods_id", goodsId);
        // 1: collected now, so remove it; 0: add it.
        addParameter("is_collect", isCollect ? 1 : 0);
    }
}
