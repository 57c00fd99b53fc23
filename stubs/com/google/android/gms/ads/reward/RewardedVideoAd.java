/*
 * Stand-in for Google Mobile Ads' rewarded video ad, behaving like a test ad unit: a load with a
 * unit id fills after LOAD_MILLIS, an empty unit id fails; show() plays a loaded video through
 * (opened, started, then after VIDEO_MILLIS completed, rewarded, closed), after which it is no
 * longer loaded. close() is the viewer closing the video before its end. Callbacks run on the
 * main looper.
 */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    public static final long LOAD_MILLIS = 1000;
    public static final long VIDEO_MILLIS = 15000;
    private static final String TAG = "AdMob";
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean playing;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem());
            close();
        }
    };

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores the request; the real ad sends it.
     */
    public void loadAd(final String unitId, AdRequest request) {
        Log.d(TAG, "load " + unitId);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(unitId)) {
                    listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                } else {
                    loaded = true;
                    listener.onRewardedVideoAdLoaded();
                }
            }
        }, LOAD_MILLIS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded || playing) {
            return;
        }
        Log.d(TAG, "show");
        loaded = false;
        playing = true;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        handler.postDelayed(end, VIDEO_MILLIS);
    }

    /**
     * The real ad has no close(); here it is the viewer quitting early.
     */
    public void close() {
        if (!playing) {
            return;
        }
        handler.removeCallbacks(end);
        playing = false;
        listener.onRewardedVideoAdClosed();
    }
}
