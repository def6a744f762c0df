/*
 * Builds the BI upload request. BiStatData combines the view, cart and order lists with the ids of
 * the cached device session. BIStatBody serializes that object to JSON, encodes it with
 * EncodeUtils, and sends the result as the single p_str field.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.db.BiClient;
import com.calnotro.facai.db.BiDeviceStartResp;
import com.calnotro.facai.db.BiSkuAddTable;
import com.calnotro.facai.db.BiSkuBuyTable;
import com.calnotro.facai.db.BiSkuViewTable;
import com.calnotro.facai.utils.EncodeUtils;
import com.calnotro.facai.utils.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/gather/buried_point/addSkuConvertRate", builder = BIParamsBuilder.class)
public class BIStatParams extends BiBaseParams {

    public BIStatParams(BiStatData data) {
        setBody(new BIStatBody(data));
    }

    public static class BiStatData {
        /**
         * The whole object is serialized, so these field names are the JSON keys the server
         * receives.
         */
        public String csid;
        public String cus_login_sid;
        public int cid;
        public ArrayList<BiSkuViewTable> sku_browse;//sku 浏览对象
        public ArrayList<BiSkuAddTable> sku_cart;//sku 购物车对象
        public ArrayList<BiSkuBuyTable> sku_order;//sku 下单对象
        public BiStatData(ArrayList<BiSkuViewTable> sku_browse, ArrayList<BiSkuAddTable> sku_cart, ArrayList<BiSkuBuyTable> sku_order) {
            // The cached session is read at construction, so one must be cached first;
            // BiClient.upLoad() checks this before it calls upLoad(list).
            BiDeviceStartResp deviceStartResp = BiClient.getDeviceStart();
            cid = deviceStartResp.cid;
            csid = deviceStartResp.csid;
            cus_login_sid = deviceStartResp.cus_login_sid;
            this.sku_browse = sku_browse;
            this.sku_cart = sku_cart;
            this.sku_order = sku_order;
        }
    }

    public static class BIStatBody {
        public String p_str;

        public BIStatBody(BiStatData skuAddList) {
            try {
                // If encoding throws, the error is printed and p_str keeps its default null.
                p_str = EncodeUtils.encode(JsonUtils.toJson(skuAddList));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
