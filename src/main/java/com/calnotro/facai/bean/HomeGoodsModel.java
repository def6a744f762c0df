/*
 * A titled list of home goods.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class HomeGoodsModel {
    public ArrayList<HomeGoodsItem> items;
    public String title;
}
