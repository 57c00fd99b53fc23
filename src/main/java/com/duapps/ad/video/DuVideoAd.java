package com.duapps.ad.video;

import android.content.Context;

import java.util.List;

/**
 * A rewarded video slot: load, check and play its ads, and hear about them through listeners.
 */
public interface DuVideoAd {
    void load();

    /**
     * Checking and playing each have an overload that names a channel.
     */
    boolean isAdPlayable(String channelName);

    boolean isAdPlayable();

    void playAd(Context context);

    void playAd(Context context, String channel);

    void addListener(DuVideoAdListener listener);

    void setListener(DuVideoAdListener listener);

    void setRainbowPriority(List<String> list);

    boolean isRainbowPriority(String channel);

    void removeListener(DuVideoAdListener listener);

    void clearListener();
}
