/*
 * Category tree node for sale goods: cate_item holds its children and isCheck marks the node as
 * selected.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class WeishopSaleCateItem {
    public int cate_id;
    public String cate_name;
    public ArrayList<WeishopSaleCateItem> cate_item;
    public boolean isCheck;

    /**
     * True when there are children and every one is checked.
     */
    public boolean allCheck() {
        // A null or empty child list returns false, so a leaf is never reported as fully checked.
        if (cate_item == null || cate_item.isEmpty())
            return false;
        // Only direct children are examined; the marks on grandchildren are not looked at.
        for (WeishopSaleCateItem item : cate_item) {
            if (!item.isCheck)
                return false;
        }
        return true;
    }
}
