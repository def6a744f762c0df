/*
 * A named module holding a list of home pictures.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class HomeMod {
    public ArrayList<HomePic> item;
    public String name;
}
