package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * Response holding the list of packages.
 */
public class PackListResp extends CommonResp {
    public ArrayList<PackageItem> datas;
}
