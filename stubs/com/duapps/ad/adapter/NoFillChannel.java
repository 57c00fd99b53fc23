/*
 * Stand-in for the video channels of ad networks whose SDKs are not part of this program: a plain
 * loader that reports no fill for its slot.
 */
package com.duapps.ad.adapter;

import android.content.Context;

import com.duapps.ad.AdError;

abstract class NoFillChannel extends AdChannel<AdDisplayer> {
    NoFillChannel(Context context, int slot, String channelName) {
        super(context, slot, channelName);
    }

    @Override
    public void loadAd(Context context, PlacementConfig request) {
        startLoad();
    }

    @Override
    public void startLoad() {
        postMessage(4, AdError.NO_FILL);
    }

    @Override
    protected void postDelayedLoad(long delay) {
        startLoad();
    }

    @Override
    public void prefetch() {
        startLoad();
    }

    @Override
    public void refresh() {
        startLoad();
    }

    @Override
    public void release() {
    }
}
