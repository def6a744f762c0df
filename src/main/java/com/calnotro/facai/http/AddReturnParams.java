package com.calnotro.facai.http;

import com.calnotro.facai.bean.OrderSkuItem;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/returngoods/add_return_car", builder = CommonParamsBuilder.class)
public class AddReturnParams extends RequestParams {
    /**
     * Set by the caller before sending; xUtils sends these fields, a null one is left out.
     */
    public String idOrder, pic, remarks;
    public int returnAmount, returnReason;

    public AddReturnParams(OrderSkuItem item) {
        addParameter("SkuSysno", item.SkuSysno);
        addParameter("SpuId", item.SpuId);
    }
}
