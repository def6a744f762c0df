/*
 * Requests the binning list of one order, sending the order's id as OrderId through
 * CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/binning_list", builder = CommonParamsBuilder.class)
public class BinningPackageParams extends RequestParams {
    public BinningPackageParams(String orderId) {
        addParameter("OrderId", orderId);
    }
}
