/*
 * Profile update request: the user name, numeric gender, birthday string and head-picture string
 * go out under capitalised field names, built by CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/modify_info", builder = CommonParamsBuilder.class)
public class ModifyUserInfoParams extends RequestParams {
    public ModifyUserInfoParams(String name, int gender, String birthDay, String headPicture) {
        addParameter("UserName", name);
        addParameter("Gender", gender);
        addParameter("BirthDay", birthDay);
        addParameter("HeadPicture", headPicture);
    }
}
