package com.calnotro.facai.db;

/**
 * One SKU put in the cart, kept for BiClient.skuAdd; gid carries the quantity.
 */
public class SkuView {
    public String id, size;
    public double price;
    public int gid;

    public SkuView(String id, String size, double price, int gid) {
        this.id = id;
        this.size = size;
        this.price = price;
        this.gid = gid;
    }
}
