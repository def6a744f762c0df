package com.calnotro.facai.db;

/**
 * A goods-detail view, sent in BIStatParams sku_browse.
 */
public class BiSkuViewTable {
    public int sale_type, goods_id;
    public long start_time, end_time;
}
