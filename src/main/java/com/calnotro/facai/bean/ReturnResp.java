package com.calnotro.facai.bean;

/**
 * Return address data: address, receiver and phone.
 */
public class ReturnResp {
    public ReturnData showdata;

    public static class ReturnData {
        public String addr, receiver, tel;
    }
}
