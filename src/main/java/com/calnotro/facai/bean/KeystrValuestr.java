/*
 * A plain pair of string key and string value.
 */
package com.calnotro.facai.bean;

public class KeystrValuestr {
    public String Key, Value;
}
