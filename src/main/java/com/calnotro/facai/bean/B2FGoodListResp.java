/*
 * Page of B2F good summaries with prices, gather progress and time window, plus TotalNum.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class B2FGoodListResp extends CommonResp {
    public ArrayList<B2FGoodItem> Items;
    public int TotalNum;

    public static class B2FGoodItem {
        /**
         * Counts and codes are ints. StartTime and EndTime are longs.
         */
        public int B2fNo, GatherStatusCode, GatheredQty, ViewNum;
        public double DepositAmount, LsPrice, Price, SalePrice, Percent;
        public long StartTime, EndTime;
        public String ImgUrl, Name;
    }
}
