package com.calnotro.facai.bean;

import com.calnotro.facai.utils.FormatUtils;

import java.util.ArrayList;

/**
 * Response holding recommended goods with their SKUs.
 */
public class RecommendPackResp extends CommonResp {
    public ArrayList<PackGood> Items;

    public static class PackGood {
        public int goods_id;
        public String goods_name, img;
        /**
         * Price is exposed only as a string formatted by FormatUtils.formatDecimal.
         */
        private double price;
        private ArrayList<DetailSku> sku;
        /**
         * 1 reads as collected. setCollect writes 1 or 0.
         */
        private int IsCollection;

        public String getPrice() {
            return FormatUtils.formatDecimal(price);
        }

        /**
         * Returns the held list itself, which may be null.
         */
        public ArrayList<DetailSku> getSku() {
            return sku;
        }

        public boolean isCollect() {
            return IsCollection == 1;
        }

        public void setCollect(boolean collect) {
            IsCollection = collect ? 1 : 0;
        }
    }
}
