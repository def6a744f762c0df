/*
 * An owed amount and the order id it belongs to.
 */
package com.calnotro.facai.bean;

public class DebtItem {
    public double amount;
    public String OrderId;
}
