package com.calnotro.facai.bean;

/**
 * The home goods sections, each a titled list of goods.
 */
public class HomeGoodsResp {
    public HomeGoodsModel guess_you_like, new_spring_and_summer, xiaofang_carefully_chose, xiaofang_hot, xiaofang_new, xiaofang_recommend;
}
