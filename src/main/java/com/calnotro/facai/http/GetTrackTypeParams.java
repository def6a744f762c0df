/*
 * Requests the express options for a delivery address id and a JSON array of SKU ids, such as
 * "[12,34]".
 */
package com.calnotro.facai.http;

import com.calnotro.facai.utils.JsonUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 获取快递信息
 */
@HttpRequest(path = "api/order/get_tracking_list", builder = CommonParamsBuilder.class)
public class GetTrackTypeParams extends RequestParams {
    public GetTrackTypeParams(int id, ArrayList<Long> GoodsSkuIds) {
        addParameter("id_customer_addr", id);
        addParameter("CarSkus", JsonUtils.toJson(GoodsSkuIds));
    }
}
