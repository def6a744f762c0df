/*
 * Replenish request that packs the whole list into one form field, items, as JSON text from
 * JsonUtils. ReplenishItem is the element type: one SKU id string with an integer quantity.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.utils.JsonUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/goods/replenish", builder = CommonParamsBuilder.class)
public class ReplenishParams extends RequestParams {
    public ReplenishParams(ArrayList<ReplenishItem> items) {
        addParameter("items", JsonUtils.toJson(items));
    }

    public static class ReplenishItem {
        public String SkuId;
        public int Qty;

        public ReplenishItem(String skuId, int qty) {
            SkuId = skuId;
            Qty = qty;
        }
    }
}
