package com.duapps.ad.adapter;

/**
 * The video channels that ChannelFactory knows.
 */
public final class ChannelNames {
    public static final String[] ALL = {
            "download", "facebook", "admobv", "unity", "vungle", "intowow", "ironsource", "applovinvideo"
    };
}
