/*
 * Contract response: the contract URL and its loan number.
 */
package com.calnotro.facai.bean;

public class ContractResp extends CommonResp {
    public String cont_url;
    public int load_no;
}
