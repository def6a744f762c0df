/*
 * One headline, holding only its post title.
 */
package com.calnotro.facai.bean;

public class HeadLineModel {
    public String post_title;
}
