/*
 * Product list entry. It wraps private code fields in typed accessors for coupon, collection, sale
 * status and timed-sale start and end, and uses SysNo as identity.
 */
package com.calnotro.facai.bean;

import android.text.TextUtils;

import com.calnotro.facai.utils.FormatUtils;

public class GoodItem {
    public String CategoryName, ImgUrl, Name, OrgPrice, ProductCode, TagImg, UnitName, trade_name;

    public int ActivityType, Inventory, IsOnSale, SaleNum, SysNo, IsAtc;
    public double LsPrice, Price;
    public String secKillPrice;
    private String EndTime, StartTime;
    public int secKillStatus, secKillSysNo;
    private int IsCollection, IsCoupon;
    public boolean isSeckill = false, ShowSaleNum = false;// false不显示销量，true显示销量
    public double hd_price, old_price, svip_price;
    public int is_hd;

    /**
     * Only the value 1 enables coupons.
     */
    public boolean canUseTicket() {
        return IsCoupon == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        // Equal when SysNo matches; any non-null argument is cast to GoodItem.
        return SysNo == ((GoodItem) o).SysNo;
    }

    public long getEndTime() {
        if (!TextUtils.isEmpty(EndTime)) {
            // The string must hold a decimal long, otherwise parseLong throws
            // NumberFormatException; empty or null gives 0.
            return Long.parseLong(EndTime);
        }
        return 0;
    }

    public String getSecKillPrice() {
        // With no sale price set, falls back to Price formatted by FormatUtils.
        return TextUtils.isEmpty(secKillPrice) ? FormatUtils.formatDecimal(Price) : secKillPrice;
    }

    public long getStartTime() {
        if (!TextUtils.isEmpty(StartTime)) {
            return Long.parseLong(StartTime);
        }
        return 0;
    }

    public boolean isCollect() {
        return IsCollection == 1;
    }

    public boolean isTakeDown() {
        // Only code 2 counts as taken down.
        return IsOnSale == 2;
    }

    public void setCollect(boolean collect) {
        // Stores 1 or 0 so that isCollect reads the same flag back.
        IsCollection = collect ? 1 : 0;
    }
}
