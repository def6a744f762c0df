/*
 * Top-level holder of a list of TrackPackageItem entries.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class TrackData {
    public ArrayList<TrackPackageItem> Items;
}
