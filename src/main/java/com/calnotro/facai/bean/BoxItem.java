/*
 * One box: its id, total count and the goods inside it.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BoxItem implements Serializable {
    public String boxId;
    public int totalCount;
    public ArrayList<BoxGood> detail;
}
