/*
 * Removes cart lines by sending the list of cart ids as one JSON array string in CartIds.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.utils.JsonUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/cart/delete_cart", builder = CommonParamsBuilder.class)
public class DeleteCartParams extends RequestParams {
    public DeleteCartParams(ArrayList<Integer> ids) {
        addParameter("CartIds", JsonUtils.toJson(ids));
    }
}
