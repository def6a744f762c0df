package com.calnotro.facai.bean;

import com.calnotro.facai.App;

import java.util.ArrayList;

public class DetailSku {
    public String SkuId, SpuId, SizeName, BeiShuInfo, ExpectedArrivalTime;
    public int BeiShu, BigBoxSpec, SmallBoxSpec, PackageSpec, Stock, buy_min, IsHd;
    public int ResidualNum, SeckillLimitBuyCount;// 秒杀剩余数, 每人限购
    public double Price, LsPrice, svip_price, shopPrice;
    public ArrayList<PriceStepItem> PriceStep;
    public SeckillStateModel SeckillState;
    public int qty, ReplenishmentQuantity;
    public double storePrice;

    /**
     * Most that can be chosen: Stock for a normal SKU; for a seckill SKU the remaining seckill
     * count, capped by the per-person limit when one is set. Negative means not buyable.
     */
    public int getAvailable() {
        if (isSeckill()) {
            return SeckillLimitBuyCount > 0 ? Math.min(ResidualNum, SeckillLimitBuyCount) : ResidualNum;
        }
        return Stock;
    }

    /**
     * Price charged for qty: the step tier as in CartItem.getPrice() when there are two or more
     * tiers, else the super-member price for a super member (no promotion, svip_price above
     * 0.005), else Price.
     */
    public double getPrice() {
        if (PriceStep != null && PriceStep.size() > 1) {
            for (int i = PriceStep.size() - 1; i >= 0; i--) {
                if (qty >= PriceStep.get(i).quantity) {
                    return PriceStep.get(i).amount;
                }
            }
        } else if (IsHd != 1 && svip_price > 0.005 && App.isSvip()) {
            return svip_price;
        }
        return Price;
    }

    public boolean isSeckill() {
        return SeckillState != null;
    }

    /**
     * The price the seller typed (storePrice above 0), else the suggested shop price.
     */
    public double getAddStorePrice() {
        return storePrice > 0 ? storePrice : shopPrice;
    }
}
