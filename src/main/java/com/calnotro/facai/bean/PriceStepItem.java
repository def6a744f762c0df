package com.calnotro.facai.bean;

import java.io.Serializable;

/**
 * A price tier: quantity threshold, unit amount, and next.
 */
public class PriceStepItem implements Serializable {
    public int quantity;
    public double amount;
    public int next;
}
