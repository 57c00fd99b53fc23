/*
 * Stand-in for the DU ad network's native ad listener.
 */
package com.duapps.ad;

public interface DuAdListener {
    void onAdLoaded(DuNativeAd duNativeAd);

    void onError(DuNativeAd duNativeAd, AdError adError);

    void onClick(DuNativeAd duNativeAd);
}
