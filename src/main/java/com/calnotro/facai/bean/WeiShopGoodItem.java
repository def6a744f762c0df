/*
 * One shop good with id, stock, image, name and price. Its Sku list gives each size and id with a
 * sale price and a store price.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class WeiShopGoodItem {
    public int SysNo, Inventory;
    public String ImgUrl, Name;
    public double Price;
    public ArrayList<Sku> sku;

    public static class Sku {
        public String size, sku_id;
        public double sale_price;
        public double storePrice;
    }
}
