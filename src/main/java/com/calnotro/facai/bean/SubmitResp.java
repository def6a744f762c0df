/*
 * Submit reply: CommonResp's fields plus one order number string.
 */
package com.calnotro.facai.bean;

public class SubmitResp extends CommonResp {
    public String order_no;
}
