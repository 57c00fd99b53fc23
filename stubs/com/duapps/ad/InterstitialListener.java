/*
 * Stand-in for the DU ad network's interstitial listener.
 */
package com.duapps.ad;

public interface InterstitialListener {
    void onAdReceive();

    void onAdPresent();

    void onAdFail(int errorCode);

    void onAdDismissed();

    void onAdClicked();
}
