/*
 * Request to api/order/get_promotion_info for the selected cart items. The SKU ids and cart ids
 * are sent as JSON array strings along with PcdCode, and each tracking code is sent only when
 * present.
 */
package com.calnotro.facai.http;

import android.text.TextUtils;

import com.calnotro.facai.utils.JsonUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/get_promotion_info", builder = CommonParamsBuilder.class)
public class GetTicketPointParams extends RequestParams {

    public GetTicketPointParams(ArrayList<Long> GoodsSkuIds, ArrayList<Integer> cartids, String PcdCode, String TrackingCode, String NoyokeTrackingCode) {
        addParameter("CarSkus", JsonUtils.toJson(GoodsSkuIds));
        addParameter("CartIds", JsonUtils.toJson(cartids));
        addParameter("PcdCode", PcdCode);
        // A null or empty code is left out entirely, so it is not part of the signed parameters.
        if (!TextUtils.isEmpty(TrackingCode)) {
            addParameter("TrackingCode", TrackingCode);
        }
        if (!TextUtils.isEmpty(NoyokeTrackingCode)) {
            addParameter("NoyokeTrackingCode", NoyokeTrackingCode);
        }
    }
}
