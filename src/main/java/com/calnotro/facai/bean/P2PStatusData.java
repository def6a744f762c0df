package com.calnotro.facai.bean;

/**
 * Holds one status code.
 */
public class P2PStatusData {
    public int status;
}
