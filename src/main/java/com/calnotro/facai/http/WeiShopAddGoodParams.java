/*
 * Adds goods to the shop through newapi/goods/save, using FdbParamsBuilder. stock is 1 or 0, and
 * price is a JSON object that maps each SKU id to its formatted price, taken either from a shop
 * goods item or from detail SKUs.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.bean.DetailSku;
import com.calnotro.facai.bean.WeiShopGoodItem;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "newapi/goods/save", builder = FdbParamsBuilder.class)
public class WeiShopAddGoodParams extends RequestParams {
    public WeiShopAddGoodParams(boolean isSaleOnWeiShop, WeiShopGoodItem item) {
        addParameter("goods_id", item.SysNo);
        addParameter("stock", isSaleOnWeiShop ? 1 : 0);
        HashMap<Object, Object> map = new HashMap<>();
        // Keys go into a HashMap, so a repeated SKU id keeps its last price, and the JSON key
        // order follows HashMap iteration.
        for (WeiShopGoodItem.Sku sku : item.sku) {
            map.put(sku.sku_id, FormatUtils.formatDecimal(sku.storePrice));
        }
        addParameter("price", JsonUtils.toJson(map));
    }

    public WeiShopAddGoodParams(boolean isSaleOnWeiShop, ArrayList<DetailSku> detailSkus) {
        // detailSkus must not be empty; the first SKU's SpuId is used as the goods id for the
        // whole list.
        addParameter("goods_id", detailSkus.get(0).SpuId);
        addParameter("stock", isSaleOnWeiShop ? 1 : 0);
        HashMap<Object, Object> map = new HashMap<>();
        for (DetailSku sku : detailSkus) {
            map.put(sku.SkuId, FormatUtils.formatDecimal(sku.getAddStorePrice()));
        }
        addParameter("price", JsonUtils.toJson(map));
    }
}
