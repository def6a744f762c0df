/*
 * Shop info reply: CommonResp fields plus three nested parts. These are the shop's own data, the
 * fields of its share card and a set of shop config strings.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class WeiShopInfoResp extends CommonResp {
    public WeiShopInfo data;
    public WeiShopShare sharedata;
    public WeiShopConfig shopconfig;

    public static class WeiShopConfig {
        public String shopurl, order, startbargain, bargainurl, qrcode;
    }

    public static class WeiShopInfo {
        public int shopid, status, open_status, goods_count, order_pay, order_charge;// status 1已开店
        public String openfdb_img, url, customer_name, share_pic, passwd, share_title, share_content, shopbanner;
        public String customer_tel, customer_addr, freight, order_freight;
        public ArrayList<String> indexicon;
    }

    /**
     * Share card fields: a description, path, picture, title, url and user name, all as strings.
     */
    public static class WeiShopShare {
        public String describe, path, pic, title, url, userName;
    }
}
