/*
 * Holds one int array, number.
 */
package com.calnotro.facai.bean;

public class NoOrder {
    public int[] number;
}
