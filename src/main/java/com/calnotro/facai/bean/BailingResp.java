package com.calnotro.facai.bean;

public class BailingResp extends CommonResp {
    public int p2p_status;// 1已开通纺贷宝

    public boolean isP2pOpen() {
        return p2p_status == 1;
    }
}
