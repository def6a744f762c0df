/*
 * One page of WeiShopGoodItem entries with a TotalPage count for paging.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class WeiShopGoodListRespData {
    public ArrayList<WeiShopGoodItem> Item;
    public int TotalPage;
}
