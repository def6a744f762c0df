/*
 * Builder for requests to the ServerConfig host. It replaces the common parameters with uid and
 * sid, both set to the user's SysNo, and inherits buildSign, which signs with this class's own
 * getKey. The URL joins the base URL and path with a slash.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.App;

import config.ApiConfig;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

public class FdbParamsBuilder extends CommonParamsBuilder {
    /**
     * 每次访问都会被调用
     */
    @Override
    public void buildParams(RequestParams params) {
        // No random, ver or date parameters are added; with no user, nothing is added before the
        // token.
        if (App.getUserInfo() != null) {
            params.addParameter("uid", App.getUserInfo().SysNo);
            params.addParameter("sid", App.getUserInfo().SysNo);
        }
    }

    /**
     * 基地址加上api的路径
     */
    @Override
    public String buildUri(RequestParams params, HttpRequest request) {
        return ApiConfig.ServerConfig.getUrl() + "/" + request.path();
    }

    @Override
    protected String getKey() {
        return "YOUR_BI_SIGN_KEY";
    }

}
