/*
 * Common reply with three TrackItem lists and a LastTrackingCompany string.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class TrackResp extends CommonResp {
    public ArrayList<TrackItem> ExressCompanyList, LogisticsCompanyList, datas;
    public String LastTrackingCompany;
}
