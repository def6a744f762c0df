package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * Seckill detail response. Name, id, prices, sale count and collected flag are private and read
 * through getters. Images, properties and SKUs are public.
 */
public class SeckillDetailResp extends CommonResp {
    public String ImageDetails, video;
    public ArrayList<String> ImgUrl;
    public ArrayList<KeystrValuestr> PropertieList;
    public ArrayList<DetailSku> SkuList;
    public int down_level;
    private String Name, CategoryName;
    private int SpuId, SaleNum, IsFac;// IsFac 1已收藏
    private double Price, SecPrice;

    public String getCategoryName() {
        return CategoryName;
    }

    public int getIsFac() {
        return IsFac;
    }

    public String getName() {
        return Name;
    }

    public double getPrice() {
        return Price;
    }

    public int getSaleNum() {
        return SaleNum;
    }

    public double getSecPrice() {
        return SecPrice;
    }

    public int getSpuId() {
        return SpuId;
    }

    /**
     * Sum of the SKU stocks, as DetailGoodResp.getStock(); SkuList must be non-null.
     */
    public int getStock() {
        // This sums Stock only, not the seckill counts from DetailSku.getAvailable(). Example:
        // stocks 3, 0 and 5 give 8, and an empty list gives 0.
        int stock = 0;
        for (DetailSku sku : SkuList) {
            stock += sku.Stock;
        }
        return stock;
    }
}
