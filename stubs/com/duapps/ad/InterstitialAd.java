/*
 * Stand-in for the DU ad network's interstitial ad, behaving like a test ad unit: a load is
 * received after LOAD_MILLIS; show() presents a received ad at once, and it dismisses itself on a
 * later turn of the main looper. Callbacks run on the main looper.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    public static final long LOAD_MILLIS = 1000;
    private static final String TAG = "DuInterstitial";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int sid;
    private InterstitialListener listener;
    private boolean received;

    public InterstitialAd(Context context, int sid) {
        this.sid = sid;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.d(TAG, "load " + sid);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                received = true;
                Log.d(TAG, "received " + sid);
                if (listener != null) {
                    listener.onAdReceive();
                }
            }
        }, LOAD_MILLIS);
    }

    public void show() {
        if (!received) {
            return;
        }
        Log.d(TAG, "show " + sid);
        received = false;
        final InterstitialListener shown = listener;
        if (shown != null) {
            shown.onAdPresent();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (shown != null) {
                    shown.onAdDismissed();
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        received = false;
        listener = null;
    }
}
