package com.calnotro.facai.db;

/**
 * A goods-detail view, sent in BIStatParams sku_browse.
 */
public class BiSkuViewTable {
}
