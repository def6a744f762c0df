/*
 * Recommended packages for one goods item; the constructor's sysno goes out under goods_id.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/goods/recommend_package", builder = CommonParamsBuilder.class)
public class RecommPackageParams extends RequestParams {
    public RecommPackageParams(int sysno) {
        addParameter("goods_id", sysno);
    }
}
