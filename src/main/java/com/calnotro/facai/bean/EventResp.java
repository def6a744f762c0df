/*
 * Event page response: background and title images, paging and display settings, and the bound
 * activity and coupon entries.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class EventResp extends CommonResp {
    public EventRespData items;

    public static class EventRespData {
        public String bgHex, bgImg, titleImg, mainImg;
        public int pageSize, theme;
        /**
         * Display switches for the page. Each is an int read by whatever renders the page.
         */
        public int showOriginalPrice, showQty, showTime;
        public ArrayList<EventOtherItem> bindingActivity;
        public ArrayList<EventCouponItem> bindingCoupon;
    }

    /**
     * A coupon tile: its id, received flag, and image pair with size.
     */
    public static class EventCouponItem {
        public int couponId, isReceived, visitImgHeight, visitImgWidth;
        public String visitImg, visitedImg;
    }

    /**
     * A link tile: content, id, URL, image with size, and an option type.
     */
    public static class EventOtherItem {
        public String content, id, url, visitImg;
        public int optType, visitImgHeight, visitImgWidth;
    }
}
