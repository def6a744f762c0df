/*
 * A home picture: image, link name and URL, data, and option type.
 */
package com.calnotro.facai.bean;

public class HomePic {
    public String data, link_image, link_name, link_url;
    public int optiontype;
}
