package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Flash-sale goods, page from 1; reply DataResp<ArrayList<GoodItem>> (secKillSysNo, Name, ImgUrl,
 * secKillPrice, Price, secKillStatus).
 */
@HttpRequest(path = "api/seckill/list", builder = CommonParamsBuilder.class)
public class SeckillListParams extends RequestParams {
    public SeckillListParams(int page) {
        addParameter("page", page);
    }
}
