package com.calnotro.facai.bean;

public class SeckillStateModel {
    public int Date;// 倒计时秒数
    public int State;// 0已结束, 1进行中, 2已售罄, 3待开始
    public String StateMsg;
}
