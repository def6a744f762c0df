/*
 * Category node with names, icons and a nested list of child categories.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class CategoryItem {
    public String Name, ImagUrl, icon, active_icon;
    public int SysNo, pid;
    private ArrayList<CategoryItem> children;

    /**
     * Returns the held list itself, which is null when none was set.
     */
    public ArrayList<CategoryItem> getChild() {
        return children;
    }
}
