package com.calnotro.facai.bean;

/**
 * Resend wait time and the returned code.
 */
public class SendCodeRespData {
    public int retransmissionTime;
    public String identifyingCode;
}
