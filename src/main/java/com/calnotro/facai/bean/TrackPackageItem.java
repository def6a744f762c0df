/*
 * Package title, status code and a list of TrackInfo lines, each holding text plus a time string.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class TrackPackageItem {
    public ArrayList<TrackInfo> Items;
    public int Status;
    public String TitleInfo;

    public static class TrackInfo {
        public String Info, Time;
    }
}
