package com.duapps.ad.adapter;

/**
 * A channel's report to the manager: which slot and channel, and what it carries.
 */
public class ChannelMessage {
    public final int slot;
    public final String channelName;
    public final Object data;

    /**
     * All fields are final and set once; data is untyped and may be null.
     */
    public ChannelMessage(int slot, String channelName, Object data) {
        this.slot = slot;
        this.channelName = channelName;
        this.data = data;
    }
}
