/*
 * A package's image, name, id, price and discount amount.
 */
package com.calnotro.facai.bean;

public class HomePack {
    public String img, package_name;
    public double package_discount_amount, package_price;
    public int package_id;
}
