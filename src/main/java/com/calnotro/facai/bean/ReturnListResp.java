package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * Response holding the return rows.
 */
public class ReturnListResp extends CommonResp {
    public ArrayList<ReturnListItem> item;
}
