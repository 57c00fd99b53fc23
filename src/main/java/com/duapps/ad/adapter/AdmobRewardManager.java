/*
 * Keeps one process-wide AdMob rewarded video ad and fans its callbacks out to per-slot listeners.
 * init creates the ad and attaches proxyListener. loadAd, show and isLoaded run their SDK calls on
 * the main thread, posting through mainHandler when called from another thread. Slots register
 * with putListener, which rebuilds listenerList from the SparseArray. Load results go to the
 * listeners in turn through a rotating counter, while playback events go to the listener of the
 * sid last passed to show. Until init has created the ad, the other calls return early or report
 * false.
 */
package com.duapps.ad.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.video.DuVideoAdSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class AdmobRewardManager {

    private static final String TAG = "bh";

    /**
     * Null until init has run on the main thread; every public method checks it first.
     */
    private static RewardedVideoAd rewardedAd;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Monitor that isLoaded uses to hand the result from the main thread back to a waiting caller.
     */
    private static final Object loadLock = new Object();
    /**
     * Written by the check that isLoaded posts, and read after the wait returns.
     */
    static boolean isLoaded;

    /**
     * Registered listeners keyed by slot id; a second put for the same sid replaces the earlier
     * listener.
     */
    private static SparseArray<RewardedVideoAdListener> listeners = new SparseArray<>();
    /**
     * Copy of the listener values in ascending sid order, indexed by the rotation.
     */
    private static final List<RewardedVideoAdListener> listenerList = new ArrayList<>();
    /**
     * Incremented on each rotating pick; with 3 listeners the picks go to index 1, 2, 0, 1 and so
     * on.
     */
    private static int rotationCounter;

    /**
     * Slot id of the last show call; 0 means nothing has been shown yet, which sends playback
     * callbacks through the rotation as well.
     */
    private static int playingSid;

    // Load callbacks rotate over the registered listeners; playback callbacks go to the playing sid's listener
    private static RewardedVideoAdListener selectListener(boolean adLoad) {
        // Returns null when no slot has registered, so the callbacks forward nothing.
        if (listeners.size() == 0) {
            return null;
        }
        // Load events, and any event before the first show, take the next listener in the
        // rotation.
        if (adLoad || playingSid == 0) {
            rotationCounter++;
            synchronized (listenerList) {
                int index = rotationCounter % listenerList.size();
                return listenerList.get(index);
            }
        } else {
            // Null if the playing sid never registered; each callback checks for null before
            // forwarding.
            return listeners.get(playingSid);
        }
    }

    /**
     * The only listener attached to the SDK ad; each callback picks a target with selectListener
     * and forwards the event unchanged.
     */
    private static RewardedVideoAdListener proxyListener = new RewardedVideoAdListener() {
        @Override
        public final void onRewardedVideoAdLoaded() {
            RewardedVideoAdListener inner = selectListener(true);
            LogHelper.i("Admob onRewardedVideoAdLoaded " + listeners.size() + ", " + inner);
            if (inner != null) {
                inner.onRewardedVideoAdLoaded();
            }
        }

        @Override
        public final void onRewardedVideoAdFailedToLoad(final int errorCode) {
            LogHelper.i("Admob onRewardedVideoAdFailedToLoad:" + errorCode);
            RewardedVideoAdListener inner = selectListener(true);
            if (inner != null) {
                inner.onRewardedVideoAdFailedToLoad(errorCode);
            }
        }

        @Override
        public final void onRewardedVideoAdOpened() {
            RewardedVideoAdListener inner = selectListener(false);
            if (inner != null) {
                inner.onRewardedVideoAdOpened();
            }
        }

        @Override
        public final void onRewardedVideoStarted() {
            RewardedVideoAdListener inner = selectListener(false);
            if (inner != null) {
                inner.onRewardedVideoStarted();
            }
        }

        @Override
        public final void onRewardedVideoAdClosed() {
            LogHelper.i("Admob onRewardedVideoAdClosed:");
            RewardedVideoAdListener inner = selectListener(false);
            if (inner != null) {
                inner.onRewardedVideoAdClosed();
            }
        }

        @Override
        public final void onRewarded(RewardItem rewardItem) {
            RewardedVideoAdListener inner = selectListener(false);
            if (inner != null) {
                inner.onRewarded(rewardItem);
            }
        }

        @Override
        public final void onRewardedVideoAdLeftApplication() {
            RewardedVideoAdListener inner = selectListener(false);
            if (inner != null) {
                inner.onRewardedVideoAdLeftApplication();
            }
        }

        @Override
        public final void onRewardedVideoCompleted() {
            RewardedVideoAdListener inner = selectListener(false);
            if (inner != null) {
                inner.onRewardedVideoCompleted();
            }
        }
    };

    public static void init(final Context context) {
        // Returns at once if the ad exists, but after an off-main-thread call the ad stays null
        // until the posted runnable runs, so a second call in that gap posts again.
        if (rewardedAd != null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedAd.setRewardedVideoAdListener(proxyListener);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
                    rewardedAd.setRewardedVideoAdListener(proxyListener);
                }
            });
        }
    }

    /**
     * Rebuilds listenerList under its lock after every put, so the rotation always sees the
     * current set, in ascending sid order.
     */
    static void putListener(int sid, RewardedVideoAdListener listener) {
        synchronized (listenerList) {
            listeners.put(sid, listener);
            listenerList.clear();
            for (int i = 0; i < listeners.size(); i++) {
                listenerList.add(listeners.get(listeners.keyAt(i)));
            }
        }
    }

    public static void loadAd(final String pid, final int sid) {
        if (rewardedAd == null) {
            return;
        }

        final AdRequest.Builder builder = new AdRequest.Builder();
        try {
            // 添加测试设备
            String admobTestDeviceId = DuVideoAdSDK.getAdmobTestDeviceId();
            if (!TextUtils.isEmpty(admobTestDeviceId)) {
                builder.addTestDevice(admobTestDeviceId);
                LogHelper.i("your admobTestDeviceId is successfully set to " + admobTestDeviceId);
            } else if (DuVideoAdSDK.hasDuAdNetwork) {
                // Invoked by reflection with a null receiver, so it is called as a static method;
                // any failure in lookup or call is swallowed below and loading goes on without a
                // test device.
                admobTestDeviceId = (String) DuAdNetwork.class.getMethod("getAdmobTestDeviceId").invoke(null);
                if (!TextUtils.isEmpty(admobTestDeviceId)) {
                    builder.addTestDevice(admobTestDeviceId);
                    LogHelper.i("your admobTestDeviceId is successfully set to " + admobTestDeviceId);
                }
            }
        } catch (Throwable t) {
            //ignore
        }

        LogHelper.d(TAG, sid + " ->load Admob ");
        // The request is built on whichever thread performs the SDK load.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            rewardedAd.loadAd(pid, builder.build());
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    rewardedAd.loadAd(pid, builder.build());
                }
            });
        }
    }

    public static boolean isLoaded() {
        if (rewardedAd == null) {
            return false;
        }

        // On the main thread the SDK is queried directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return rewardedAd.isLoaded();
        }

        try {
            // Taking loadLock before posting means the runnable, which needs the same lock, cannot
            // notify before this thread is waiting, because wait releases the lock.
            synchronized (loadLock) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (loadLock) {
                            isLoaded = rewardedAd.isLoaded();
                            loadLock.notifyAll();
                        }
                    }
                });
                loadLock.wait();
            }
            return isLoaded;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void show(final int sid) {
        if (rewardedAd == null) {
            return;
        }
        // Recorded before playing so the playback callbacks routed by selectListener reach this
        // sid's listener.
        playingSid = sid;
        LogHelper.i("playing sid: " + playingSid);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            rewardedAd.show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    rewardedAd.show();
                }
            });
        }
    }

}
