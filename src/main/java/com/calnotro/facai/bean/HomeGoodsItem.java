/*
 * One home good: category, id, name, image and both prices.
 */
package com.calnotro.facai.bean;

public class HomeGoodsItem {
    public int CategoryId, GoodsId;
    public String CategoryName, ImgUrl, Name;
    public double LsPrice, Price;
}
