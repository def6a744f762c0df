/*
 * Response carrying one activity tip: its detail title and home image.
 */
package com.calnotro.facai.bean;

public class ActivityTipResp {
    public Tip item;

    public static class Tip {
        public String details_title, home_img;
    }
}
