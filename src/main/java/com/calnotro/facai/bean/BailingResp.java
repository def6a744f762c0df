package com.calnotro.facai.bean;

public class BailingResp extends CommonResp {
    public int p2p_status;// 1已开通纺贷宝
    // with an order: the terms P2PPayActivity offers (yearly rates, 0 = channel not open)
    public double rate, dianrongRate, dianrongMin;
    public int dianrongDays;

    public boolean isP2pOpen() {
        return p2p_status == 1;
    }
}
