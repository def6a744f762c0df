/*
 * Acts on one address by id; the same endpoint either deletes the address or makes it the default,
 * chosen by is_delete.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/address_delete", builder = CommonParamsBuilder.class)
public class DeleteAddressParams extends RequestParams {
    public DeleteAddressParams(int addressId, boolean isDelete) {
        addParameter("id", addressId);
        // 1 deletes the address, 0 makes it the default.
        addParameter("is_delete", isDelete ? 1 : 0);
    }
}
