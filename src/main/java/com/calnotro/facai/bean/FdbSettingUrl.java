package com.calnotro.facai.bean;

import com.calnotro.facai.App;

/**
 * Each URL is domain + path + current user SysNo with no separator added, so any '/' must already
 * be in domain or path. Each call needs App.getUserInfo() to return a user.
 */
public class FdbSettingUrl {
    public String domain, goods, order, qrcode, shop, rule, startbargain;

    public String getGoods() {
        return domain + goods + App.getUserInfo().SysNo;
    }

    public String getOrder() {
        return domain + order + App.getUserInfo().SysNo;
    }

    public String getQrcode() {
        return domain + qrcode + App.getUserInfo().SysNo;
    }

    public String getRule() {
        return domain + rule + App.getUserInfo().SysNo;
    }

    public String getShop() {
        return domain + shop + App.getUserInfo().SysNo;
    }

    public String getStartBargain() {
        return domain + startbargain + App.getUserInfo().SysNo;
    }
}
