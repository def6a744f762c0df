package com.calnotro.facai.bean;

/**
 * A good id with a count.
 */
public class SearchImageData {
    public String goods_id;
    public int num;
}
