/*
 * Image search request: ImageCompressUtils.encodeImage converts the file, and the result is sent
 * as the image parameter.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.utils.ImageCompressUtils;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/goods/img_search", builder = CommonParamsBuilder.class)
public class SearchImageParams extends RequestParams {

    public SearchImageParams(File file) {
        addParameter("image", ImageCompressUtils.encodeImage(file));
    }
}
