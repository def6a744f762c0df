/*
 * Multipart request to p2p modify_info that sends pictures: frontFile goes under spouse_img and
 * backFile under licence_img.
 */
package com.calnotro.facai.http;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/modify_info", builder = CommonParamsBuilder.class)
public class P2PModifyParams extends RequestParams {
    public P2PModifyParams(File frontFile, File backFile) {
        // Either picture may be missing; only the ones given are sent.
        setMultipart(true);
        // With both files null, the request still goes out as multipart with no file parts.
        if (frontFile != null) {
            addParameter("spouse_img", frontFile);
        }
        if (backFile != null) {
            addParameter("licence_img", backFile);
        }
    }
}
