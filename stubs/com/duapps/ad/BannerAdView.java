/*
 * Stand-in for the DU ad network's banner view (only unused banner code refers to it).
 */
package com.duapps.ad;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout {
    private final AdSize adSize = new AdSize(320, 50);
    private BannerAdListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setBannerListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setPlacementIdAndLoad(int sid) {
        load();
    }

    public void load() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }
}
