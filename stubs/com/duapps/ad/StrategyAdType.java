/*
 * Stand-in for the DU ad network's ad types.
 */
package com.duapps.ad;

public enum StrategyAdType {
    INTERSITIAL(2);

    private final int value;

    StrategyAdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
