package com.calnotro.facai.bean;

/**
 * One loan's detail values, each kept as a string.
 */
public class P2PDetailRespData {
    public String load_company, load_date, repay_date, act_date, s_capi, r_capi, s_fine, r_fine, sa_fine, ra_fine, status;
}
