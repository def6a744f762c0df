/*
 * An invoice id with the boxes listed under it.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BinningItem implements Serializable {
    public String invoiceId;
    public ArrayList<BoxItem> items;
}
