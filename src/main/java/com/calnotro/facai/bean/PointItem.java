package com.calnotro.facai.bean;

/**
 * One points change: types, value, time, remark and source detail.
 */
public class PointItem {
    public int ChangeType, ChangeValue, SourceType;
    public String OpDateTime, Remark, SourceDetail;
}
