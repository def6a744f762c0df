package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * One returned item line with price, quantities, reason, remarks and images.
 */
public class ReturnEditItem {
    public double ApportionProAmount, unitPrice;
    public int ReQty, id, returnAmount, returnReason;
    public String goodsName, img, remarks, size;
    public ArrayList<String> imgpath, imgs;
}
