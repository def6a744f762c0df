/*
 * Wallet log reply holding the log rows plus sourceMap, a list of int-to-text pairs.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class WalletLogListResp {
    public ArrayList<WalletLogItem> items;
    public ArrayList<KeyValue> sourceMap;

    /**
     * An int key paired with a string value. sourceMap is a list of these, not a map, so its keys
     * may repeat.
     */
    public static class KeyValue {
        public int key;
        public String value;

        public KeyValue(int key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
