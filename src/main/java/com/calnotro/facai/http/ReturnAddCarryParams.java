/*
 * Submits return-shipment logistics to api/returngoods/submit_logistics. The constructor arguments
 * are renamed to the server's keys: rid, express, freightWay, freight, expressOddNumber and
 * logistics_pic.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.utils.FormatUtils;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/returngoods/submit_logistics", builder = CommonParamsBuilder.class)
public class ReturnAddCarryParams extends RequestParams {
    public ReturnAddCarryParams(String id, String LogisticsCompany, int LogisticsType, double LogisticsMoney, String TrackingCode, String logistics_pic) {
        addParameter("rid", id);
        addParameter("express", LogisticsCompany);
        addParameter("freightWay", LogisticsType);
        // The freight amount is sent as the string from FormatUtils.formatDecimal, not as a raw
        // double.
        addParameter("freight", FormatUtils.formatDecimal(LogisticsMoney));
        addParameter("expressOddNumber", TrackingCode);
        addParameter("logistics_pic", logistics_pic);
    }
}
