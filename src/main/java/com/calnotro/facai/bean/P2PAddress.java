package com.calnotro.facai.bean;

/**
 * A place with a code and a name.
 */
public class P2PAddress {
    public String code, name;

    /**
     * Returns the name, so a list built on these items shows the names as its labels.
     */
    @Override
    public String toString() {
        return name;
    }
}
