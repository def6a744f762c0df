package com.calnotro.facai.bean;

import java.io.Serializable;

/**
 * One SKU in a package. package_number is the count per package and stock is the units on hand.
 */
public class PackageSku implements Serializable {
    public String goods_id, goods_name, img, size, sku_id;
    public double p_price, sale_price;
    public int package_number, stock;
}
