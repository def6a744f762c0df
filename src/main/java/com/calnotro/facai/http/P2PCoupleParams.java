/*
 * Multipart upload of a single file to the couple endpoint, sent as the form part named file.
 */
package com.calnotro.facai.http;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/upload_couple", builder = CommonParamsBuilder.class)
public class P2PCoupleParams extends RequestParams {
    public P2PCoupleParams(File file) {
        setMultipart(true);
        addParameter("file", file);
    }
}
