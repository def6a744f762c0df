package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "newapi/shop/save", builder = FdbParamsBuilder.class)
public class WeishopSaveShopParams extends RequestParams {
    /**
     * Filled by the caller; xUtils sends these fields, a null one is left out.
     */
    public int id, order_pay, order_charge;
    public String share_pic, customer_name, customer_addr, customer_tel, freight, order_freight, shopbanner, share_title, share_content;
}
