package com.calnotro.facai.bean;

import com.calnotro.facai.App;

/**
 * Each URL is domain + path + current user SysNo with no separator added, so any '/' must already
 * be in domain or path. Each call needs App.getUser() to return a user.
 */
public class FdbSettingUrl {
    public String domain, goods, order, qrcode, shop, rule, startbargain;

    public String getGoods() {
        return domain + goods + App.getUser().SysNo;
    }

    public String getOrder() {
        return domain + order + App.getUser().SysNo;
    }

    public String getQrcode() {
        return domain + qrcode + App.getUser().SysNo;
    }

    public String getRule() {
        return domain + rule + App.getUser().SysNo;
    }

    public String getShop() {
        return domain + shop + App.getUser().SysNo;
    }

    public String getStartBargain() {
        return domain + startbargain + App.getUser().SysNo;
    }
}
