/*
 * Response for one B2F good: the good's detail fields, its SKUs with box and package specs, and a
 * list of key/value properties.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class B2FGoodDetailResp extends CommonResp {
    public B2FGoodDetail Item;
    public ArrayList<B2FSku> SkuList;
    public ArrayList<KeystrValuestr> PropertieList;

    public static class B2FGoodDetail {
        public ArrayList<String> ImgUrl;
        public String Name, UnitName, ImageDetail, GatherStatus;
        public double SalePrice, LsPrice, Price, DepositAmount, Percent;
        public int GatheredQty, ViewNum, IsCollection, GatherStatusCode;
        public long StartTime, EndTime;
    }

    public static class B2FSku {
        public String GoodsId, SkuId, SizeName;
        public int SysNo, BigBoxSpec, SmallBoxSpec, PackageSpec, MinOrderQty, Stock;
        /**
         * qty is a settable count kept beside the server SKU fields.
         */
        public int qty;
        public double DepositAmount, LsPrice, Price;
    }
}
