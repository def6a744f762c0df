/*
 * Share data: URL, title, description, picture and a share flag.
 */
package com.calnotro.facai.bean;

public class FdbGoodShare {
    public String url, title, describe, pic;
    public boolean isshare;
}
