package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * Sign-in state, points, day count and rule texts.
 */
public class SignInfo {
    public boolean IsSign;
    public int SignTotalPoint, Point, SingDays;
    public ArrayList<String> SignRule;
}
