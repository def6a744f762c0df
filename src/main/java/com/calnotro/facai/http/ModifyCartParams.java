package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/cart/modify_cart", builder = CommonParamsBuilder.class)
public class ModifyCartParams extends RequestParams {
    public ModifyCartParams(int sysId, int num, int packageId) {
        // A single line is named by sysId (packageId 0), a package by packageId (sysId 0).
        addParameter("SysId", sysId);
        addParameter("Qty", num);
        addParameter("PackageId", packageId);
    }
}
