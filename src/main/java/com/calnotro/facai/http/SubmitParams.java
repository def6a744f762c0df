/*
 * Order submission built in steps. The constructor sets the source to 4, the selected SKU ids and
 * cart ids as JSON arrays, and the buyer message. setDelivery, setDiscount and setTrack then add
 * delivery, discount and logistics parameters before the request is sent.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.bean.TrackItem;
import com.calnotro.facai.utils.JsonUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/order_bill", builder = CommonParamsBuilder.class)
public class SubmitParams extends RequestParams {

    /**
     * @param goodsSkuIds        购物车选中的商品id
     * @param cartids            购物车Id
     * @param buyerMessage       留言
     */

    public SubmitParams(ArrayList<Long> goodsSkuIds, ArrayList<Integer> cartids, String buyerMessage) {
        addParameter("from", 4);//	来源
        addParameter("CarSkus", JsonUtils.toJson(goodsSkuIds));
        addParameter("CartIds", JsonUtils.toJson(cartids));
        addParameter("BuyerMessage", buyerMessage);
    }

    /**
     * 设置配送方式（送货时间和配送地址）
     *
     * @param id           选中的配送地址id
     * @param deliveryTime 选中的送货时间 毫秒，<系统当前时间，不传送货时间
     */
    public void setDelivery(int id, long deliveryTime) {
        addParameter("ReceiverId", id);
        // A delivery time earlier than now is left out. Otherwise it is sent in whole seconds, so
        // 123456789 ms becomes "123456".
        if (deliveryTime >= System.currentTimeMillis()) {
            addParameter("DeliveryTime", String.valueOf(deliveryTime / 1000));//	配送方式：送货时间，seconds
        }
    }

    /**
     * 设置优惠（红包和福豆）
     *
     * @param couponCodes 红包编码
     * @param pointValue  福豆值
     */
    public void setDiscount(ArrayList<String> couponCodes, int pointValue) {
        // Coupon codes are sent as a JSON array, and Point is sent even when it is 0.
        addParameter("CouponCode", JsonUtils.toJson(couponCodes));
        addParameter("Point", pointValue);
    }

    /**
     * 设置物流方式
     *
     * @param ordTrans        常规订单的物流
     * @param ciseTrans       Noyoke订单的物流
     */
    public void setTrack(TrackItem ordTrans, TrackItem ciseTrans) {
        // A null logistics choice sends neither its code nor its pay way; a pay way of 1 means
        // receiver pays and 0 otherwise.
        if (ordTrans != null) {
            addParameter("TrackingCode", ordTrans.code);
            addParameter("TrackingPayWay", ordTrans.isReceiverPay ? 1 : 0);
        }
        if (ciseTrans != null) {
            addParameter("NoyokeTrackingCode", ciseTrans.code);
            addParameter("NoyokeTrackingPayWay", ciseTrans.isReceiverPay ? 1 : 0);
        }
    }
}
