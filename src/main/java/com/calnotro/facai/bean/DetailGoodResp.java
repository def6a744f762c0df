/*
 * Product detail response. It adds two helpers that fold over SkuList: one for total stock and one
 * for restock notes.
 */
package com.calnotro.facai.bean;

import android.text.TextUtils;

import java.util.ArrayList;

public class DetailGoodResp extends CommonResp {
    public String CategoryName, Name, UnitName, video;
    public int CategoryId, SpuId, SaleNum, IsCollection;
    public double MaxPrice, Price;
    public ArrayList<String> ImgUrl;
    public String ImageDetails;
    public ArrayList<DetailSku> SkuList;
    public ArrayList<KeystrValuestr> PropertieList;
    public int is_hd, hasShop;
    public double max_hd_price, min_hd_price, max_old_price, min_old_price, max_svip_price, min_svip_price, max_ls_price, min_ls_price;
    public String return_rate;
    public int count_down, down_level;
    public String trade_name, hd_price_name, old_price_name, count_down_name, TagImg;
    public boolean ShowSaleNum = false;// false不显示销量，true显示销量

    /**
     * Adds up Stock across all SKUs and returns 0 for an empty list; SkuList must not be null.
     */
    public int getStock() {
        int stock = 0;
        for (DetailSku sku : SkuList) {
            stock += sku.Stock;
        }
        return stock;
    }

    /**
     * Builds one line per SKU whose arrival time is neither empty nor "0", each line ending in a
     * newline.
     */
    public String getTime() {
        StringBuilder builder = new StringBuilder();
        for (DetailSku sku : SkuList) {
            if (!TextUtils.isEmpty(sku.ExpectedArrivalTime) && !"0".equals(sku.ExpectedArrivalTime)) {
                builder.append(sku.SizeName + "预计补货时间：");
                builder.append(sku.ExpectedArrivalTime).append('\n');
            }
        }
        if (builder.length() > 0) {
            // Drops the last newline, so two SKUs give "S预计补货时间：t1\nM预计补货时间：t2"; with no
            // qualifying SKU the result is "".
            return builder.deleteCharAt(builder.length() - 1).toString();
        }
        return "";
    }
}
