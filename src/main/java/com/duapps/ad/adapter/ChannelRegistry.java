/*
 * Process-wide enum singleton holding a concurrent map from channel name to AdItem.
 */
package com.duapps.ad.adapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores channel items by name
 */
public enum ChannelRegistry {

    INSTANCE;
    private static final String TAG = "bc";

    public static ChannelRegistry getInstance() {
        return INSTANCE;
    }

    public final Map<String, AdItem> channelMap = new ConcurrentHashMap<>();

}
