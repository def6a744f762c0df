package com.calnotro.facai.http;

import com.calnotro.facai.bean.ReturnEditItem;
import com.calnotro.facai.utils.JsonUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/returngoods/submit", builder = CommonParamsBuilder.class)
public class ReturnCommitParams extends RequestParams {
    /**
     * rid names the return being resubmitted; null or "" submits the return cart as a new return.
     */
    public String items, rid;

    public ReturnCommitParams(ArrayList<ReturnEditItem> items, String rid) {
        this.items = JsonUtils.toJson(items);
        this.rid = rid;
    }
}
