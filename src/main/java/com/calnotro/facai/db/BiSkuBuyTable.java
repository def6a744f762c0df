package com.calnotro.facai.db;

/**
 * An ordered SKU, sent in BIStatParams sku_order.
 */
public class BiSkuBuyTable extends SkuBuy {
    public String order_no;
    public long time;
}
