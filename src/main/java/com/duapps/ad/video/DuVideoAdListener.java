/*
 * Callbacks app code gets for a slot: playable, start, error, end.
 */
package com.duapps.ad.video;

import com.duapps.ad.AdError;

public interface DuVideoAdListener {
    void onAdPlayable();

    void onAdStart();

    void onAdError(AdError error);

    void onAdEnd(AdResult result);
}
