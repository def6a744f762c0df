package com.calnotro.facai.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PackageItem implements Serializable {
    public int package_id;
    public String package_name;
    public double package_discount_amount, package_price;
    public ArrayList<PackageSku> sku_list;
    public boolean isOpen;

    /**
     * Whole packages the SKU stocks allow: the least stock / package_number over sku_list, and 0
     * for an empty list (sku_list must be non-null).
     */
    public int getStock() {
        int stock = -1;
        for (PackageSku sku : sku_list) {
            if (stock < 0 || sku.stock / sku.package_number < stock) {
                stock = sku.stock / sku.package_number;
            }
        }
        return Math.max(stock, 0);
    }
}
