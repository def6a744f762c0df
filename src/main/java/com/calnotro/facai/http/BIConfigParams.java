package com.calnotro.facai.http;

import com.calnotro.facai.App;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/sys/bi_config/openAndroidConfig", builder = BIParamsBuilder.class)
public class BIConfigParams extends BiBaseParams {

    public BIConfigParams() {
        setBody(new BIConfigBody());
    }

    public static class BIConfigBody {
        /**
         * App.getUserInfo() must be non-null when this body is created, or construction throws.
         */
        public int cid = App.getUserInfo().SysNo;
    }
}
