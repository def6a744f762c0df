/*
 * Multipart update-check request to the host given in the annotation. It uses the default xUtils
 * builder, so no common parameters or token are added. The app id is read from manifest metadata
 * and the version code from the installed package when the object is built.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.App;

import config.ApkInstallUtils;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.DefaultParamsBuilder;

@HttpRequest(path = "apiv1/update/check", builder = DefaultParamsBuilder.class, host = "http://www.pgyer.com")
public class PgyerCheckUpdateParams extends RequestParams {
    public String buildNo = "";
    public String _api_key = "YOUR_PGYER_API_KEY";
    public String agKey = ApkInstallUtils.getMetaData(App.getContext(), "PGYER_APPID");
    public String versionNo = String.valueOf(ApkInstallUtils.getVersionCode());

    public PgyerCheckUpdateParams() {
        setMultipart(true);
    }
}
