/*
 * Good list response: banner images, the goods, child categories and a total count.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class GoodListResp extends CommonResp {
    public String down_img, top_img;
    public ArrayList<String> img;
    public ArrayList<GoodItem> items;
    public ArrayList<CateItem> sonCate;
    public int totalnum;

    /**
     * A child category's id and name.
     */
    public static class CateItem {
        public int cate_id;
        public String cate_name;
    }
}
