/*
 * Represents one cart line. It works out the unit price from tiered price steps, maps numeric
 * status and type codes to labels and flags, and converts the line into a SkuBuy log record or an
 * OrderSkuItem. Both conversions read the same fields, and toBiLog uses the tiered price.
 */
package com.calnotro.facai.bean;

import com.calnotro.facai.db.SkuBuy;

import java.io.Serializable;
import java.util.ArrayList;

public class CartItem implements Serializable {
    public static final long serialVersionUID = 2838747961978938774L;
    public int B2fNo;
    public int BeiShu, buy_min;
    public String BeiShuInfo;
    public int CateId;
    public double CutPrice;
    public double DepositAmount;
    public String ImgUrl;
    /**
     * New lines start selected.
     */
    public boolean isChecked = true;
    public int Qty;
    public String SkuId;
    public int MinOrderQty, SkuStatus;
    public double LsPrice;
    public int PackageId;
    public String PackageName;
    public double PackageDiscount, PackagePrice;
    public int PackageStatus;// 1打包
    public int PackageQuantity;
    public int PackageSkuQuantity;
    public double PackageSkuOriginalPrice;
    public double Price;
    public ArrayList<PriceStepItem> PriceStep;
    public String SizeName, Name;
    public String SpuId;
    public int SkuSysNo;
    public int Status;// 0上架, 1部分下架
    public int Stock;
    public int SysId;
    public String Tishi;
    public int Type;// 5是备货, 3是打包
    public String UnitName;

    public double getPrice() {
        if (isStep()) {
            // Walks the steps from the last one back and returns the first whose quantity is at
            // most Qty. With steps (1, 10.0), (10, 8.0), (50, 7.0) and Qty 20, step 50 fails and
            // step 10 matches, giving 8.0. If Qty is below every step, the base Price is used.
            for (int i = PriceStep.size() - 1; i >= 0; i--) {
                if (Qty >= PriceStep.get(i).quantity) {
                    return PriceStep.get(i).amount;
                }
            }
        }
        return Price;
    }

    public String getStatus() {
        switch (Status) {
            // Unknown codes, including 2, fall through to case 0 and read as on sale.
            default:
            case 0:
                return "上架";
            case 1:
                return "部分下架";
            case 3:
                return "下架";
            case 4:
                return "停售";
        }
    }

    public boolean isB2fGood() {
        return Type == 5;
    }

    public boolean isPackGood() {
        return Type == 3;
    }

    public boolean isPackOk() {
        return PackageStatus == 1;
    }

    public boolean isStep() {
        // A single step does not count as tiered pricing, so getPrice then returns Price.
        return PriceStep != null && PriceStep.size() > 1;
    }

    public SkuBuy toBiLog() {
        SkuBuy buy = new SkuBuy();
        buy.sku = SkuId;
        buy.size = SizeName;
        buy.price = getPrice();
        // SpuId must be a decimal integer, otherwise parseInt throws NumberFormatException.
        buy.goods_id = Integer.parseInt(SpuId);
        // Tiered pricing wins over package type: a stepped package line is logged as 4, not 3.
        if (isStep()) {
            buy.sale_type = 4;
        } else if (isPackGood()) {
            buy.sale_type = 3;
        } else {
            buy.sale_type = 1;
        }
        buy.qt = Qty;
        return buy;
    }

    public OrderSkuItem toOrderSku() {
        OrderSkuItem item = new OrderSkuItem();
        item.Name = Name;
        item.SizeName = SizeName;
        item.ImgUrl = ImgUrl;
        item.Qty = Qty;
        item.SkuSysno = SkuId;
        item.Stock = Stock;
        item.SpuId = SpuId;
        // Copies the base Price, not the tiered getPrice value.
        item.Price = Price;

        item.Type = Type;
        item.PackageId = PackageId;
        item.PackageName = PackageName;
        // Per-package values are scaled by the package count; for example PackagePrice 30.0 with
        // PackageQuantity 2 gives 60.0.
        item.PackageTotalPrice = PackagePrice * PackageQuantity;
        item.PackageTotalDiscount = PackageDiscount * PackageQuantity;
        item.PackageStatus = PackageStatus;
        return item;
    }
}
