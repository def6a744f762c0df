package com.calnotro.facai.db;

/**
 * An add-to-cart, sent in BIStatParams sku_cart.
 */
public class BiSkuAddTable {
    public int sale_type, add_type, goods_id, qt;
    public String sku, size;
    public double price;
    public long time;
}
