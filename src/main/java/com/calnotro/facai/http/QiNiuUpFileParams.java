package com.calnotro.facai.http;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.DefaultParamsBuilder;

/**
 * Form upload to the QiNiu store, like PgyerCheckUpdateParams with no common fields or app token.
 * The file is stored under its own name, which callers then load from the image host.
 */
@HttpRequest(path = "", builder = DefaultParamsBuilder.class, host = "http://upload.qiniup.com")
public class QiNiuUpFileParams extends RequestParams {
    public String token = "YOUR_QINIU_UPLOAD_TOKEN";
    public String key;
    public File file;

    public QiNiuUpFileParams(File file) {
        setMultipart(true);
        this.key = file.getName();
        this.file = file;
    }
}
