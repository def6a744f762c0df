/*
 * A list of suggestion items plus a total item count from the server.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class SuggestionData {
    public ArrayList<SuggestionItem> items;
    public int totalitems;
}
