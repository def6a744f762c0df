package com.calnotro.facai.db;

/**
 * Reply of BIDviceStartParams: the session ids that BIStatParams sends back.
 */
public class BiDeviceStartResp {
    public int cid;
    public String csid, cus_login_sid;
}
