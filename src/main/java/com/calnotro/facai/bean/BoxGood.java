/*
 * One good inside a box: image, category, name, size, SKU and quantity.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;

public class BoxGood implements Serializable {
    public String ImgUrl, cateName, goodsName, size, sku;
    public int quantity;
}
