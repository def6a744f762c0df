/*
 * Requests to newapi/goods/editsave through FdbParamsBuilder. The first constructor sends stock, a
 * JSON list of SKU gids and a JSON object mapping each gid to its formatted price. The second
 * sends only the gids of every SKU across several goods.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.bean.WeiShopSaleGoodListRespData;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "newapi/goods/editsave", builder = FdbParamsBuilder.class)
public class WeiShopModifyGoodParams extends RequestParams {

    public WeiShopModifyGoodParams(boolean isSaleOnWeiShop, WeiShopSaleGoodListRespData.WeiShopSaleGood saleGood) {
        addParameter("stock", isSaleOnWeiShop ? 1 : 0);
        HashMap<String, Object> map = new HashMap<>();
        ArrayList<Integer> list = new ArrayList<>();
        for (WeiShopSaleGoodListRespData.WeiShopSaleSku sku : saleGood.skus) {
            // gid is turned into a String map key; the gid list keeps duplicates, while the map
            // keeps one price per gid, the last one.
            map.put(String.valueOf(sku.gid), FormatUtils.formatDecimal(sku.storePrice));
            list.add(sku.gid);
        }
        addParameter("gid", JsonUtils.toJson(list));
        addParameter("price", JsonUtils.toJson(map));
    }

    /**
     * The SKUs of all given goods are flattened into one gid list, and no stock or price is sent.
     */
    public WeiShopModifyGoodParams(ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleGood> items) {
        ArrayList<Integer> list = new ArrayList<>();
        for (WeiShopSaleGoodListRespData.WeiShopSaleGood saleGood : items) {
            for (WeiShopSaleGoodListRespData.WeiShopSaleSku sku : saleGood.skus) {
                list.add(sku.gid);
            }
        }
        addParameter("gid", JsonUtils.toJson(list));
    }
}
