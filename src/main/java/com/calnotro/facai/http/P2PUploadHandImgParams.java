/*
 * Multipart upload of one file to upload_hand_img, sent under the form part named file.
 */
package com.calnotro.facai.http;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/upload_hand_img", builder = CommonParamsBuilder.class)
public class P2PUploadHandImgParams extends RequestParams {
    public P2PUploadHandImgParams(File file) {
        setMultipart(true);
        addParameter("file", file);
    }
}
