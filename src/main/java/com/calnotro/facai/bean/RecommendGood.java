package com.calnotro.facai.bean;

/**
 * A recommended good with prices, inventory and coupon flag, plus a collected state.
 */
public class RecommendGood {
    public String ImgUrl, Name;
    public int Inventory, IsCoupon, SysNo;
    public double LsPrice, Price;
    /**
     * Read and written only through isCollect and setCollect, which map 1 to true and any other
     * value to false.
     */
    private int IsCollection;

    public boolean isCollect() {
        return IsCollection == 1;
    }

    public void setCollect(boolean collect) {
        IsCollection = collect ? 1 : 0;
    }
}
