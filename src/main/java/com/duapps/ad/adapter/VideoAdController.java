/*
 * Public per-slot entry point for video ads. It builds the slot's AdChannelSet with an internal
 * callback that the manager's work thread invokes; the callback marks the slot playable and
 * re-posts each event to all registered listeners on the main thread. load starts channels that
 * have not loaded and asks the refresh thread for a refresh when the cache has no valid ad.
 * isAdPlayable peeks at the cache and playAd polls it, either by channel name or by short alias.
 * The one-argument playAd cycles through the rainbow priority list of aliases.
 */
package com.duapps.ad.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.duapps.ad.AdError;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAd;
import com.duapps.ad.video.DuVideoAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class VideoAdController implements DuVideoAd {
    /**
     * Tag
     */
    private static final String TAG = "au";
    /**
     * Short rainbow-priority aliases mapped to their channel names.
     */
    public final static Map<String, String> channelAliases = new HashMap<>();
    /**
     * Context passed to the constructor
     */
    private final Context context;
    /**
     * Registered listeners
     */
    private final List<DuVideoAdListener> listeners = new LinkedList<>();
    /**
     * The slot id of this controller is assigned this value.
     */
    private final int slotId;
    /**
     * Posts the listener callbacks on the main thread
     */
    private final Handler mainHandler;
    /**
     * can show videoAd
     */
    private boolean playable = false;
    /**
     * Channel priority of this slot
     **/
    private final AdChannelSet channelSet;
    /**
     * The slot's refresh request, sent as the same object each time, so the refresh thread drops
     * the repeats of this slot alone
     */
    private final ChannelMessage refreshMessage;

    /**
     * Runs on the manager's work thread, and each method posts to the main handler. Listeners are
     * copied to an array first, so a listener that adds or removes listeners during the call does
     * not disturb the loop. The size is checked again on the main thread because the list may be
     * cleared before the post runs.
     */
    private VideoAdCallback callback = new VideoAdCallback() {

        @Override
        public void onAdPlayable() {
            // playable is set even when no listener is registered. Only playAd clears it, so
            // isAdPlayable can return true from a has-ad notice until an ad is played.
            VideoAdController.this.playable = true;
            LogHelper.d(VideoAdController.this.slotId + " onAdPlayable " + listeners.size());
            if (listeners.size() > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.size() > 0) {
                            DuVideoAdListener[] array = new DuVideoAdListener[listeners.size()];
                            listeners.toArray(array);
                            for (DuVideoAdListener listener : array) {
                                if (listener != null) {
                                    listener.onAdPlayable();
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onAdStart() {
            LogHelper.d(VideoAdController.this.slotId + " onAdStart " + listeners.size());
            if (listeners.size() > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.size() > 0) {
                            DuVideoAdListener[] array = new DuVideoAdListener[listeners.size()];
                            listeners.toArray(array);
                            for (DuVideoAdListener listener : array) {
                                if (listener != null) {
                                    listener.onAdStart();
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onAdError(final AdError error) {
            LogHelper.d(VideoAdController.this.slotId + " onAdError " + listeners.size());
            if (listeners.size() > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.size() > 0) {
                            DuVideoAdListener[] array = new DuVideoAdListener[listeners.size()];
                            listeners.toArray(array);
                            for (DuVideoAdListener listener : array) {
                                if (listener != null) {
                                    listener.onAdError(error);
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onAdEnd(final AdResult result) {
            LogHelper.d(VideoAdController.this.slotId + " onAdEnd invoke " + result + ", " + listeners.size());
            if (listeners.size() > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.size() > 0) {
                            DuVideoAdListener[] array = new DuVideoAdListener[listeners.size()];
                            listeners.toArray(array);
                            for (DuVideoAdListener listener : array) {
                                if (listener != null) {
                                    listener.onAdEnd(result);
                                }
                            }
                        }
                    }
                });
            }
        }
    };

    static {
        // Keys are the short names accepted by setRainbowPriority and resolveAlias. Values are the
        // channel names used in cache and loader keys.
        channelAliases.put("gv", "admobv");
        channelAliases.put("av", "applovinvideo");
        channelAliases.put("fv", "facebook");
        channelAliases.put("dv", "download");
        channelAliases.put("vv", "vungle");
        channelAliases.put("i2v", "intowow");
        channelAliases.put("iv", "ironsource");
        channelAliases.put("uv", "unity");
    }

    public VideoAdController(Context context, int slotId) {
        this.slotId = slotId;
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        channelSet = new AdChannelSet(context, slotId, callback);
        // Wraps the live channel list rather than a copy, so each refresh uses the slot's current
        // channels. Reusing this one object lets the refresh thread's removeMessages(11, obj) drop
        // earlier pending refreshes for this slot only.
        refreshMessage = new ChannelMessage(slotId, null, channelSet.channels);
    }

    @Override
    public void load() {
        // A slot on the default channel rereads its configuration on every load until a non-empty
        // list is found.
        if (channelSet.usingDefault) {
            channelSet.refreshChannels();
        }
        VideoAdManager manager = VideoAdManager.getInstance();
        List<String> channels = channelSet.channels;
        int slot = channelSet.slotId;
        // Start loading every channel that has not loaded yet
        for (String channel : channels) {
            AdChannel<AdDisplayer> loader = manager.channelLoaders.get(VideoAdManager.buildKey(slot, channel));
            if (loader != null && !loader.isLoaded()) {
                // Each channel gets its own freshly loaded PlacementConfig, and loaders that
                // already report loaded are skipped.
                PlacementConfig request = PlacementConfig.load(slot);
                loader.loadAd(manager.context, request);
            }
        }
        LogHelper.d(channelSet.slotId + " start to load, priority is -> " + channelSet.channels);
        // removeInvalidAds posts a has-ad notice when it finds a channel with ads. A refresh of
        // all channels is requested only when every queue is empty after cleanup.
        if (!manager.getCache(channelSet.slotId).removeInvalidAds()) {
            LogHelper.i(AdChannelSet.TAG, "no valid ads, need refresh");
            manager.refreshHandler.obtainMessage(11, refreshMessage).sendToTarget();
        }
    }

    @Override
    public boolean isAdPlayable(String channelName) {
        // N always counts as playable, and playAd treats it as "play nothing".
        if ("N".equals(channelName)) {
            return true;
        }
        // Without a prior has-ad callback this is false even if ads are cached. A named channel is
        // first resolved from its alias (fv becomes facebook) and only that queue's head is
        // checked; with no name, the head of the first non-empty channel in priority order is
        // checked.
        if (playable) {
            AdDisplayer ad;
            if (channelName != null) {
                String alias = resolveAlias(channelName);
                ad = VideoAdManager.getInstance().peekAd(channelSet.slotId, Arrays.asList(alias));
            } else {
                ad = VideoAdManager.getInstance().peekAd(channelSet.slotId, channelSet.channels);
            }
            if (ad != null) {
                if (ad.isPlayable()) {
                    return true;
                }
                // An unplayable head makes its channel drop all its unplayable ads. The manager
                // reports an event if that queue ends up empty.
                VideoAdManager.getInstance().clearInvalid(slotId, ad.getChannel());
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean isAdPlayable() {
        return isAdPlayable(null);
    }

    /**
     * Rainbow priority, played in turn
     **/
    private List<String> rainbowPriority;
    /**
     * Advances only when the chosen rainbow channel is playable, and is taken modulo the list
     * size. With [gv, fv], successful plays pick gv, fv, then gv again.
     */
    private int playIndex = 0;

    @Override
    public void playAd(Context context) {
        if (hasRainbowPriority()) {
            // A null entry plays by normal priority and N plays nothing. An unplayable alias falls
            // through to normal priority without advancing the index. After a rainbow channel has
            // been played, playable is usually false, so the final call plays nothing more.
            String channel = rainbowPriority.get(playIndex % rainbowPriority.size());
            if (channel == null) {
                playAd(context, null);
                return;
            } else if (channel.equals("N")) {
                return;
            }
            if (isAdPlayable(channel)) {
                ++playIndex;
                playAd(context, channel);
            }
        }
        playAd(context, null);
    }

    /**
     * Plays an ad from the cache; the cache may be empty, so call isAdPlayable first.
     *
     * @param channel Play ads from the specified channel.
     */
    @Override
    public void playAd(Context context, String channel) {
        // The slot-wide check must pass first. A named channel that is not playable falls back to
        // the whole priority list. playable is cleared after any attempt, even when no ad was
        // polled, so the next play waits for a new has-ad notice.
        if (isAdPlayable()) {
            AdDisplayer ad;
            if (channel != null && isAdPlayable(channel)) {
                if (channel.equals("N")) {
                    return;
                }
                String alias = resolveAlias(channel);
                ad = VideoAdManager.getInstance().pollAd(channelSet.slotId, Arrays.asList(alias));
            } else {
                ad = VideoAdManager.getInstance().pollAd(channelSet.slotId, channelSet.channels);
            }
            if (ad != null) {
                if (AdConfig.startShowListener != null) {
                    AdConfig.startShowListener.onStartShow();
                }
                ad.show(context, slotId);
            }
            this.playable = false;
        }
    }

    @Override
    public void addListener(DuVideoAdListener listener) {
        if (listener == null) {
            return;
        }
        // Null and duplicates, compared by equals, are ignored, so each listener gets each event
        // once.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    @Override
    public void setListener(DuVideoAdListener listener) {
        // Replaces every listener with this one; null just clears them.
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void setRainbowPriority(List<String> list) {
        // Null or empty input keeps the previous rainbow list.
        if (list == null) {
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        if (rainbowPriority == null) {
            rainbowPriority = new ArrayList<>();
        }
        rainbowPriority.clear();
        // Keeps only short names found in channelAliases, still in short form. For example, [fv,
        // xx] becomes [fv]. If every name is unknown, the list ends up empty and rainbow play is
        // off.
        for (String shortName : list) {
            String alias = channelAliases.get(shortName);
            if (!TextUtils.isEmpty(alias)) {
                rainbowPriority.add(shortName);
            }
        }
    }

    @Override
    public boolean isRainbowPriority(String channel) {
        // True only for the short alias keys, not for full channel names such as facebook.
        return channelAliases.keySet().contains(channel);
    }


    private static String resolveAlias(String channel) {
        if (channel == null) {
            return null;
        }
        // N and names without an alias pass through unchanged, so full channel names work as well
        // as aliases: fv gives facebook, and facebook stays facebook.
        if ("N".equals(channel)) {
            return "N";
        }
        String alias = channelAliases.get(channel);
        if (TextUtils.isEmpty(alias)) {
            return channel;
        }
        return alias;
    }

    private boolean hasRainbowPriority() {
        return rainbowPriority != null && (!rainbowPriority.isEmpty());
    }

    @Override
    public void removeListener(DuVideoAdListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    @Override
    public void clearListener() {
        LogHelper.d(slotId + " clearListener");
        listeners.clear();

    }
}
