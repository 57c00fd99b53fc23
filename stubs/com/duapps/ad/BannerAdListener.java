/*
 * Stand-in for the DU ad network's banner listener (only unused banner code refers to it).
 */
package com.duapps.ad;

public interface BannerAdListener {
    void onAdLoaded();

    void onError(String message);

    void onClick();
}
