package com.calnotro.facai.bean;

import java.io.Serializable;

/**
 * One SKU line of an order, with prices, package, return, stock and delivery fields.
 */
public class OrderSkuItem implements Serializable {
    public double ApportionProAmount, LsPrice, PackageTotalDiscount, PackageTotalPrice, Price, consumables, pro_apportion_amount;
    public int B2fNo, PackageId, PackageStatus, Qty, ReQty, Stock, Type, tuihuo, tuihuoQuantity;
    public String ImgUrl, Name, PackageName, SizeName, SkuSysno, SpuId;
    /**
     * delivery_time is the only long field.
     */
    public long delivery_time;
}
