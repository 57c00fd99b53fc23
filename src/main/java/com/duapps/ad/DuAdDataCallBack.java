package com.duapps.ad;

import com.duapps.ad.entity.strategy.NativeAd;

/**
 * Events of one native ad; display and dismiss matter only to some listeners.
 */
public interface DuAdDataCallBack {
    void onAdLoaded(NativeAd nativeAd);

    void onAdError(AdError adError);

    void onAdClick();

    /**
     * These defaults do nothing, so implementing them is optional.
     */
    default void onAdDisplayed() {
    }

    default void onAdDismissed() {
    }
}
