package com.calnotro.facai.db;

/**
 * An add-to-cart, sent in BIStatParams sku_cart.
 */
public class BiSkuAddTable {
}
