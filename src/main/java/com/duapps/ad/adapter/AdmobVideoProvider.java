/*
 * Drives rewarded-video loading for one slot through the shared AdmobRewardManager and turns its
 * callbacks into results and stats. loadAd creates a main-thread handler and initialises the
 * manager once, and every later load request, from refresh, prefetch or a closed ad, becomes
 * message 10 on that handler. handleMessage checks availability, picks a placement id, registers
 * this slot's listener once and starts a load. The listener tracks one playback with the shown,
 * rewarded and leftApplication flags and hands results to postMessage with codes 1 to 4. refresh
 * and prefetch need loadAd to have run first, because the handler is created there.
 */
package com.duapps.ad.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.duapps.ad.AdError;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.stats.StatsReporter;
import com.duapps.ad.video.AdResult;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class AdmobVideoProvider extends AdChannel<AdDisplayer> implements Handler.Callback {

    private static final String TAG = "bj";

    private Handler handler;
    /**
     * Set when each load starts; the load callback subtracts it to get the load time in
     * milliseconds.
     */
    private long lastLoadTime;
    /**
     * Rotates over pids: with two pids, successive loads use index 0, 1, 0 and so on.
     */
    private int loadCounter;
    List<String> pids = new ArrayList<>();
    /**
     * These three flags cover one playback; they are reset when the ad opens or starts and again
     * when it closes.
     */
    private boolean leftApplication = false;
    private boolean rewarded = false;
    private boolean shown = false;
    private RewardedVideoAdListener videoListener = new RewardedVideoAdListener() {
        @Override
        public final void onRewardedVideoAdLoaded() {
            LogHelper.d(TAG, slot + "-> onRewardedVideoAdLoaded:");
            // A successful load resets retryCount, so later failures start retrying afresh.
            retryCount = 0;
            long loadTime = SystemClock.elapsedRealtime() - lastLoadTime;
            postMessage(3, new AdmobAdapter());
            StatsReporter.reportLoadResult(slot, 200, loadTime);
        }

        @Override
        public final void onRewardedVideoAdOpened() {

            LogHelper.d(TAG, slot + "-> onRewardedVideoAdOpened");
            // Opened and started can both fire for one playback; the shown flag lets only the
            // first one report the show.
            if (!shown) {
                shown = true;
                leftApplication = false;
                rewarded = false;
                postMessage(1, null);
                StatsReporter.reportVideoEvent(appContext, slot, 1);//show
            }
        }

        @Override
        public final void onRewardedVideoStarted() {
            LogHelper.d(TAG, slot + "-> onRewardedVideoStarted");
            if (!shown) {
                shown = true;
                leftApplication = false;
                rewarded = false;
                postMessage(1, null);
                StatsReporter.reportVideoEvent(appContext, slot, 1);//show
            }
        }

        @Override
        public final void onRewardedVideoAdClosed() {
            LogHelper.d(TAG, slot + "-> onRewardedVideoAdClosed");
            // The close result carries whether a reward arrived and whether the user left the app;
            // stats code 2 marks a rewarded close and 3 an unrewarded one.
            postMessage(2, new AdResult(rewarded, leftApplication));
            StatsReporter.reportVideoEvent(appContext, slot, rewarded ? 2 : 3);//close
            leftApplication = false;
            rewarded = false;
            shown = false;

            // Queues the next load half a second after the close.
            postDelayedLoad(500);
        }

        @Override
        public final void onRewarded(RewardItem rewardItem) {
            // A reward counts only during a shown playback; clearing shown also makes a later
            // completed callback take its reload branch.
            if (shown) {
                rewarded = true;
                shown = false;
            }
        }

        @Override
        public final void onRewardedVideoAdLeftApplication() {
            // Leaving the app is counted as a click in stats and passed to any registered click
            // listener.
            leftApplication = true;
            StatsReporter.reportClick(appContext, "admobv", slot);//click
            if (AdConfig.clickListener != null) {
                AdConfig.clickListener.onClick(slot, "admobv");
            }
        }

        @Override
        public final void onRewardedVideoAdFailedToLoad(final int errorCode) {
            // The error code is also reported as the load status in place of 200, with -1 as the
            // load time.
            postMessage(4, new AdError(errorCode, "AdMob errorCode: " + errorCode));
            scheduleRetry();
            StatsReporter.reportLoadResult(slot, errorCode, -1);
        }

        @Override
        public final void onRewardedVideoCompleted() {
            // If onRewarded has already cleared shown, this branch queues a reload instead.
            if (shown) {
                rewarded = true;
                shown = false;
            } else {
                postDelayedLoad(500);
            }
        }
    };

    public AdmobVideoProvider(Context context, int slot) {
        super(context, slot, "admobv");

    }

    /**
     * Ensures putListener is called only once per provider.
     */
    private boolean listenerRegistered = false;

    @Override
    public final void startLoad() {
    }

    @Override
    public final void release() {
    }

    @Override
    public final void loadAd(Context context, PlacementConfig config) {
        // loaded is set after the first load is queued, so repeated calls do nothing.
        if (loaded) {
            return;
        }
        handler = new Handler(Looper.getMainLooper(), this);
        AdmobRewardManager.init(context);
        postDelayedLoad(0);
        loaded = true;
    }

    @Override
    protected final void postDelayedLoad(long delay) {
        // Message 10 triggers a load in handleMessage; duplicates that pile up are removed there.
        handler.sendEmptyMessageDelayed(10, delay);
    }

    @Override
    public final void refresh() {
        postDelayedLoad(0);
    }

    @Override
    public final void prefetch() {
        // Waits ten seconds before loading.
        postDelayedLoad(10 * 1000);
    }

    @Override
    protected final int getMaxRetry() {
        return 2;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 10) {
            // Clears other pending load messages, so a burst of requests starts a single load.
            handler.removeMessages(10);

            // While ads are unavailable the load is skipped and a retry is scheduled.
            if (!AdAvailability.isAvailable(appContext)) {
                scheduleRetry();
                return false;
            }

            if (pids.isEmpty()) {
                //use default pids
                String pid = AdConfig.getAdmobPid(slot);
                if (TextUtils.isEmpty(pid)) {
                    // Without a configured pid no load happens and no retry is scheduled.
                    return false;
                }
                pids.add(pid);
            }

            if (!listenerRegistered) {
                AdmobRewardManager.putListener(slot, videoListener);
                listenerRegistered = true;
            }
            AdmobRewardManager.loadAd(pids.get(loadCounter++ % pids.size()), slot);
            lastLoadTime = SystemClock.elapsedRealtime();
        }

        return false;

    }
}
