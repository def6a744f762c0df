/*
 * Response holding the marquee text lines.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class MarqueeResp extends CommonResp {
    public ArrayList<String> data;
}
