package com.duapps.ad.adapter;

import android.content.Context;

/**
 * One loaded video ad of a channel, held in the slot's cache until it is shown.
 */
public interface AdDisplayer {
    boolean isReady();

    boolean isLoaded();

    void show(Context context, int sid);

    String getName();

    boolean supportsRewardedVideo();

    /**
     * getChannel, isPlayable and isValid default to getName, isReady and isLoaded, so they need
     * overriding only when they differ.
     */
    default String getChannel() {
        return getName();
    }

    default boolean isPlayable() {
        return isReady();
    }

    default boolean isValid() {
        return isLoaded();
    }

    default void destroy() {
    }
}
