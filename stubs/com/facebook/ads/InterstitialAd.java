/*
 * Stand-in for Facebook Audience Network's interstitial ad, behaving like a test placement: a load
 * fills after LOAD_MILLIS on the main looper; show() shows a loaded ad once; destroy() releases it.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    public static final long LOAD_MILLIS = 1000;
    private static final String TAG = "FacebookAds";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        // Always fills here; the real ad loads over the network and may fail.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        }, LOAD_MILLIS);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        Log.d(TAG, "show " + placementId);
        return true;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
        Log.d(TAG, "destroy " + placementId);
    }
}
