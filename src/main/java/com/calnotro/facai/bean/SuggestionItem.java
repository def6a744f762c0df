/*
 * One suggestion record: its text, handler, time, image list and status code.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class SuggestionItem {
    public String Content, HandlePerson, SuggestTime;
    public ArrayList<String> Imgs;
    public int Status;
}
