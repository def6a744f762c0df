/*
 * App release response with nested download, note and version data; UpdateBean is a separate shape
 * that data does not use.
 */
package com.calnotro.facai.bean;

public class PgyAppResp {
    public PgyAppBean data;
    public static class PgyAppBean {
        public String downloadURL, releaseNote, versionCode, versionName;
    }
    public int code;

    public static class UpdateBean {
        public String downloadURL, releaseNote, releaseTime;
        public boolean force;
        public int type;
    }
}
