package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * Points page data wrapping a list of point items.
 */
public class QueryPointData {
    public PageData PageData;

    public static class PageData {
        public ArrayList<PointItem> items;
    }
}
