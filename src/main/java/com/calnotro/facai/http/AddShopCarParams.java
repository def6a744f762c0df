/*
 * Add-to-cart request: JsonUtils serializes the whole list of AddShopCar lines into the single
 * carts parameter.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.utils.JsonUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/cart/add_cart", builder = CommonParamsBuilder.class)
public class AddShopCarParams extends RequestParams {
    public AddShopCarParams(ArrayList<AddShopCar> cars) {
        // The lines go as one JSON array string.
        addParameter("carts", JsonUtils.toJson(cars));
    }

    /**
     * One cart line as it appears in the JSON array; the field names become the JSON keys.
     */
    public static class AddShopCar {
        public String SpuId, SkuId;
        public int Qty, PackageId, B2fNo;

        public AddShopCar(String spuId, String skuId, int qty) {
            SpuId = spuId;
            SkuId = skuId;
            Qty = qty;
        }

        /**
         * Package variant: sets the three common fields through the other constructor, then sets
         * PackageId. B2fNo stays 0 unless it is set directly.
         */
        public AddShopCar(int packageId, String spuId, String skuId, int qty) {
            this(spuId, skuId, qty);
            PackageId = packageId;
        }
    }
}
