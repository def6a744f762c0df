/*
 * Detail request for one b2f good, identified by B2fNo, which is its only parameter of its own.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/b2f/goods_detail", builder = CommonParamsBuilder.class)
public class B2FGoodDetailParams extends RequestParams {
    public B2FGoodDetailParams(int b2fNo) {
        addParameter("B2fNo", b2fNo);
    }
}
