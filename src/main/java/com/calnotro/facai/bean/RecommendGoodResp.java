package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * Response holding recommended goods.
 */
public class RecommendGoodResp extends CommonResp {
    public ArrayList<RecommendGood> Items;
}
