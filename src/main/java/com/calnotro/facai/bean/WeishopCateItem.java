/*
 * Category tree node. cate holds its children, recommend_list holds a second child list, and
 * isCheck marks the node as selected.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class WeishopCateItem {
    public int cate_id;
    public String cate_name, img;
    public ArrayList<WeishopCateItem> cate, recommend_list;
    public boolean isCheck;

    /**
     * True when there are children and every one is checked.
     */
    public boolean allCheck() {
        // A leaf or a null list counts as not all checked, so an empty node never reports true.
        if (cate == null || cate.isEmpty())
            return false;
        for (WeishopCateItem item : cate) {
            if (!item.isCheck)
                return false;
        }
        return true;
    }
}
