/*
 * A good's id, name, picture and price.
 */
package com.calnotro.facai.bean;

public class FdbGoodItem {
    public String goods_id, goods_name, goods_pic;
    public double price;
}
