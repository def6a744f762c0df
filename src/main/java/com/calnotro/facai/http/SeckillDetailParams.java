/*
 * Flash-sale detail request; the seckill number goes under the capitalised key SysNo.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/seckill/detail", builder = CommonParamsBuilder.class)
public class SeckillDetailParams extends RequestParams {
    public SeckillDetailParams(int seckillSysNo) {
        addParameter("SysNo", seckillSysNo);
    }
}
