/*
 * Good detail request by SysNo, with a second form that also names a tag.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/goods/goods_detail", builder = CommonParamsBuilder.class)
public class GetGoodDetailParams extends RequestParams {
    public GetGoodDetailParams(int sysno) {
        addParameter("SysNo", sysno);
    }

    /**
     * The tag variant first adds SysNo through the one-argument constructor, then adds TagId.
     */
    public GetGoodDetailParams(int sysno, int tagId) {
        this(sysno);
        addParameter("TagId", tagId);
    }
}
