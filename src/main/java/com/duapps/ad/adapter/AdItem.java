package com.duapps.ad.adapter;

/**
 * A channel item stored in ChannelRegistry.
 */
public class AdItem {
}
