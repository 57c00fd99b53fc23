package com.duapps.ad.adapter;

import android.content.Context;

/**
 * Fills loaders with the ad unit ids that the ad configuration gives their slot.
 */
public final class RemoteConfig {
    public static AdmobVideoProvider fillZoneIds(AdmobVideoProvider provider, Context context) {
        // Appends to the provider's existing ids rather than replacing them, and returns that same
        // provider.
        provider.pids.addAll(AdConfig.getAdmobPids(provider.slot));
        return provider;
    }
}
