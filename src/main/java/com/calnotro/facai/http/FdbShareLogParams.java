package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "newapi/goods/share_log", builder = FdbParamsBuilder.class)
public class FdbShareLogParams extends RequestParams {
    public FdbShareLogParams(boolean isSaveImage, int goodId) {
        // 1 after saving the share images, 0 after a WeChat share.
        addParameter("is_image", isSaveImage ? 1 : 0);
        addParameter("goods_id", goodId);
    }
}
