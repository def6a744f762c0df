/*
 * Address save request that copies each AddressItem field into a form parameter with the same
 * name, in a fixed order.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.bean.AddressItem;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/address_save", builder = CommonParamsBuilder.class)
public class AddAddressParams extends RequestParams {
    public AddAddressParams(AddressItem item) {
        addParameter("SysNo", item.SysNo);
        addParameter("ReceiverName", item.ReceiverName);
        addParameter("ReceiverMobile", item.ReceiverMobile);
        addParameter("PCDCode", item.PCDCode);
        addParameter("PCDDescription", item.PCDDescription);
        addParameter("Address", item.Address);
        // The boolean goes out as 1 or 0; for example, a default address sends IsDefault=1.
        addParameter("IsDefault", item.IsDefault ? 1 : 0);
    }
}
