package com.calnotro.facai.activity;

import com.calnotro.facai.App;

import config.ApiConfig;

/**
 * 砍价商品设置: the store host's setting page for one good, as a web page.
 */
public class FdbGoodSettingFragment extends WebFragment {

    public static FdbGoodSettingFragment newInstance(String goodid) {
        FdbGoodSettingFragment fragment = new FdbGoodSettingFragment();
        fragment.setArguments(args(ApiConfig.ServerConfig.getUrl() + "/newapi/bargain/setting?goods_id=" + goodid
                + "&uid=" + App.getUserInfo().SysNo, true));
        return fragment;
    }
}
