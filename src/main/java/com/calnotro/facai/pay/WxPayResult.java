package com.calnotro.facai.pay;

import java.io.Serializable;

/**
 * WeChat pay outcome handed from WXPayEntryActivity to AbsPayActivity; errCode is a
 * BaseResp.ErrCode value.
 */
public class WxPayResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public int errCode;
    public String errStr;

    public WxPayResult(int errCode, String errStr) {
        this.errCode = errCode;
        this.errStr = errStr;
    }
}
