package com.calnotro.facai.bean;

/**
 * An id and a name.
 */
public class PcdItem {
    public String id, name;
}
