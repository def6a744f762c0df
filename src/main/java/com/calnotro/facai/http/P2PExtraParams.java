/*
 * Multipart submission of extra applicant data to extra_info: the car flag and number, the licence
 * flag and the company code as text fields, plus an optional picture under the part name file.
 */
package com.calnotro.facai.http;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/extra_info", builder = CommonParamsBuilder.class)
public class P2PExtraParams extends RequestParams {
    public P2PExtraParams(int hasCar, String carNo, int licence, String companyCode, File file) {
        setMultipart(true);
        addParameter("has_car", hasCar);
        addParameter("car_no", carNo);
        addParameter("licence", licence);
        addParameter("company_code", companyCode);
        // No picture chosen yet leaves the file part out.
        if (file != null) {
            addParameter("file", file);
        }
    }
}
