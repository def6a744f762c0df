/*
 * Home page data: eight named picture modules plus the headline list.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class HomeData {
    public HomeMod content_12, content_15, content_32, content_33, content_35, content_37, content_6, content_7;
    public ArrayList<HeadLineModel> toutiao;
}
