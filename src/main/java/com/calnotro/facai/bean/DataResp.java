/*
 * Common response carrying one payload of type T and a version number.
 */
package com.calnotro.facai.bean;

public class DataResp<T> extends CommonResp {
    public T data;
    public int version;
}
