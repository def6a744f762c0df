/*
 * Multipart identity submission: the name and id number go as text, and the front and back image
 * files go under front_img and back_img. Both files are always added.
 */
package com.calnotro.facai.http;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/upload_idcard", builder = CommonParamsBuilder.class)
public class P2PUploadIdcardParams extends RequestParams {
    public P2PUploadIdcardParams(String name, String idNo, File frontFile, File backFile) {
        setMultipart(true);
        addParameter("name", name);
        addParameter("id_no", idNo);
        addParameter("front_img", frontFile);
        addParameter("back_img", backFile);
    }
}
