package com.calnotro.facai.bean;

/**
 * Holds two picture modules, content_40 and content_41.
 */
public class P2PADResp {
    public HomeMod content_40, content_41;
}
