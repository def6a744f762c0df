/*
 * Response holding a single message count.
 */
package com.calnotro.facai.bean;

public class MsgCountResp extends CommonResp {
    public int count;
}
