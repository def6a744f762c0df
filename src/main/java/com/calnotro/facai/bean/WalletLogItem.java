/*
 * Wallet log row with amount, balance, time and source; rows can nest recursively through
 * extraItem.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class WalletLogItem {
    public int id;
    public int active_type;// 0支出, 1收入, 2分组(extraItem)
    public double amount, balance;
    public String createTime, source;
    public ArrayList<WalletLogItem> extraItem;
}
