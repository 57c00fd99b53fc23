package com.duapps.ad.adapter;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;

/**
 * The manager's events for one slot.
 */
public interface VideoAdCallback {
    /**
     * The same four events as DuVideoAdListener, on the manager's side.
     */
    void onAdPlayable();

    void onAdStart();

    void onAdError(AdError error);

    void onAdEnd(AdResult result);
}
