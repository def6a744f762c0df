/*
 * Response holding a list of category trees.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class FindGoodResp extends CommonResp {
    public ArrayList<CategoryItem> items;
}
