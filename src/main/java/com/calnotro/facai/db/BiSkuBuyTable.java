package com.calnotro.facai.db;

/**
 * An ordered SKU, sent in BIStatParams sku_order.
 */
public class BiSkuBuyTable {
}
