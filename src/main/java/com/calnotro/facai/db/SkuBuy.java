package com.calnotro.facai.db;

/**
 * One ordered cart line, built by CartItem.toBiLog.
 */
public class SkuBuy {
    public String sku, size;
    public double price;
    public int goods_id, sale_type, qt;
}
