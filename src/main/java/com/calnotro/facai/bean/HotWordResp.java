/*
 * Response holding a list of hot search words.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class HotWordResp extends CommonResp {
    public ArrayList<String> items;
}
