/*
 * Presents the shared AdMob rewarded video in AdmobRewardManager as a displayer. Both readiness
 * checks ask the manager whether an ad is loaded, and show plays the ad for a slot id and then
 * reports a start event.
 */
package com.duapps.ad.adapter;

import android.content.Context;

import com.duapps.ad.stats.StatsReporter;

/**
 * admobv
 */

public final class AdmobAdapter implements AdDisplayer {

    @Override
    public final boolean isReady() {
        return AdmobRewardManager.isLoaded();
    }

    @Override
    public final boolean isLoaded() {
        return AdmobRewardManager.isLoaded();
    }

    @Override
    public final void show(Context context, int sid) {
        AdmobRewardManager.show(sid);
        // Reported right after show is requested; off the main thread the play itself is only
        // posted, so this marks the request rather than the opened ad.
        StatsReporter.reportVideoEvent(context, sid, 0);//start video
    }

    @Override
    public final String getName() {
        return "admobv";
    }

    @Override
    public final boolean supportsRewardedVideo() {
        return true;
    }
}
