package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/register", builder = CommonParamsBuilder.class)
public class RegParams extends RequestParams {
    /**
     * Sent as fields so that a null one, such as wxcode outside a WeChat sign-up, is left out.
     */
    public String mobile, password, invite_code, code, province, city, district, wxcode;

    public RegParams(String phone, String pwd, String invite, String code, String province, String city, String district, String wxcode) {
        mobile = phone;
        password = pwd;
        invite_code = invite;
        this.code = code;
        this.province = province;
        this.city = city;
        this.district = district;
        this.wxcode = wxcode;
    }
}
