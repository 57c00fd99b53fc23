package com.duapps.ad.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.SparseArray;

import com.duapps.ad.AdError;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.video.AdResult;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Video ad management class: channel loaders, ad caches and callbacks of each slot.
 */
public class VideoAdManager extends Observable implements Handler.Callback {
    /**
     * log TAG
     */
    public static final String TAG = "bd";
    /**
     * Single instance of ad manager
     */
    private static volatile VideoAdManager instance;
    /**
     * Channel whose ad is currently playing, by slot
     */
    public SparseArray<String> playingChannels = new SparseArray<>();
    /**
     * Ad channel loaders, by slot-channel key
     */
    public Map<String, AdChannel<AdDisplayer>> channelLoaders = new ConcurrentHashMap<>();
    /**
     * Callbacks, by slot
     */
    SparseArray<VideoAdCallback> callbacks = new SparseArray<>();
    /**
     * Call-back response thread
     */
    final Handler workHandler;
    /**
     * The thread that refreshes ads
     */
    public final Handler refreshHandler;
    /**
     * Context
     */
    public Context context;


    /**
     * Ad caches, by slot
     */
    public final SparseArray<VideoAdCache> caches;

    /**
     * Runs on the refresh thread; the slot's pending refresh messages are removed first so a burst
     * of requests refreshes each channel once.
     */
    private Handler.Callback refreshCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // refresh the channels of a slot
                case 11:
                    refreshHandler.removeMessages(11, msg.obj);
                    ChannelMessage message = (ChannelMessage) msg.obj;
                    List<String> list = (List<String>) message.data;
                    int slot = message.slot;
                    for (String channel : list) {
                        String channelKey = buildKey(slot, channel);
                        AdChannel<AdDisplayer> adChannel = channelLoaders.get(channelKey);
                        if (adChannel != null) {
                            adChannel.refresh();
                        }
                    }
                    break;
            }
            return false;
        }
    };

    private VideoAdManager() {
        HandlerThread workThread = new HandlerThread("vcMgr-m", Process.THREAD_PRIORITY_BACKGROUND);
        HandlerThread refreshThread = new HandlerThread("vcMgr-r", Process.THREAD_PRIORITY_BACKGROUND);
        workThread.start();
        refreshThread.start();
        workHandler = new Handler(workThread.getLooper(), this);
        caches = new SparseArray<>();
        refreshHandler = new Handler(refreshThread.getLooper(), refreshCallback);
    }

    /**
     * Get instance
     */
    public static VideoAdManager getInstance() {
        // Double-checked lazy creation; both background threads are started only once.
        if (instance == null) {
            synchronized (VideoAdManager.class) {
                if (instance == null) {
                    instance = new VideoAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the work thread; messages for slots without a registered callback are ignored.
     */
    @Override
    public boolean handleMessage(Message message) {
        final int msg = message.what;
        ChannelMessage chm = (ChannelMessage) message.obj;
        if (chm == null) {
            return false;
        }
        final String channel = chm.channelName;
        final int slot = chm.slot;

        final VideoAdCache cache = getCache(slot);
        Object data = chm.data;
        VideoAdCallback callback = callbacks.get(slot);
        if (callback == null) {
            return false;
        }
        switch (msg) {
            // the cache has an ad
            case 256:
                // While an ad of the slot is playing, playable notifications are held back.
                if (!isPlaying(slot)) {
                    LogHelper.i(TAG, slot + "-> has ad invoke " + callback);
                    callback.onAdPlayable();
                }
                return false;
            // ad error
            case 4:
                // An error is only reported when nothing is playing and the slot cache is empty; a
                // missing AdError becomes NO_FILL.
                if (!isPlaying(slot) && cache.totalCount <= 0) {
                    if (data instanceof AdError) {
                        callback.onAdError((AdError) data);
                    } else {
                        callback.onAdError(AdError.NO_FILL);
                    }
                }
                break;
            // ad start
            case 1:
                playingChannels.put(slot, channel);
                callback.onAdStart();
                break;
            // ad end
            case 2:
                playingChannels.remove(slot);
                AdResult result = (AdResult) data;
                callback.onAdEnd(result);
                LogHelper.d("AD_END-sent： " + slot + "，" + result);
                // After an ad ends, the cache is cleaned and a has-ad notice is sent if valid ads
                // remain, so the next ad can be announced.
                cache.removeInvalidAds();
                break;
            // ad loaded
            case 3:
                /**
                 * The loaded ad is added to the cache of its slot and channel.
                 */
                AdDisplayer ad = (AdDisplayer) data;
                if (ad == null) {
                    break;
                }
                if (ad != null) {
                    LogHelper.i(VideoAdCache.TAG, cache.slotId + "-> new add arrive in VideoAdCache, channel: " + ad.getChannel());
                    String channelName = ad.getChannel();
                    LinkedList<AdDisplayer> list = cache.channelQueues.get(channelName);
                    if (list == null) {
                        list = new LinkedList<>();
                        cache.channelQueues.put(channelName, list);
                    }
                    list.add(ad);
                    ++cache.totalCount;
                    // Only the first two arrivals notify; with three or more cached ads, listeners
                    // have already heard.
                    if (cache.totalCount <= 2) {
                        cache.notifyHasAd(ad.getChannel());
                    } else {
                        AdConfig.debugLog();
                    }
                    break;
                }
        }
        return false;
    }

    /**
     * get cache by slotId
     */
    public final VideoAdCache getCache(final int slot) {
        VideoAdCache cache = caches.get(slot);
        if (cache == null) {
            cache = new VideoAdCache(slot, workHandler);
            caches.put(slot, cache);
        }
        return cache;
    }

    /**
     * Determine whether an ad of the slot is currently playing
     */
    private boolean isPlaying(final int slot) {
        return (playingChannels.get(slot) != null);
    }

    /**
     * Load every channel of slot
     */
    final void loadChannels(final int slot, final List<String> channels) {
        for (String channel : channels) {
            final AdChannel<AdDisplayer> loader = channelLoaders.get(buildKey(slot, channel));
            if (loader != null) {
                final PlacementConfig request = PlacementConfig.load(slot);
                loader.loadAd(context, request);
            }
        }
    }

    /**
     * Create the loader of every channel of the slot and stagger their start times
     *
     * @return The total wait time
     **/
    final long createChannels(final int slot, final List<String> channels) {
        // Returns 0 and creates nothing when there is no context or no channels.
        if (context == null || channels == null || channels.size() == 0 || channelLoaders == null) {
            return 0L;
        }
        long waitTime = 0L;
        int i = 0;
        for (String channel : channels) {
            AdConfig.debugLog();
            final String key = buildKey(slot, channel);
            AdChannel<AdDisplayer> loader = channelLoaders.get(key);
            if (loader == null) {
                loader = ChannelFactory.createChannel(slot, channel, context);
                if (loader != null) {
                    channelLoaders.put(key, loader);
                }
            }
            if (loader != null) {
                // Each loader gets 2000 ms more than the one before: three channels get start
                // times 0, 2000 and 4000, and 6000 is returned.
                long wt = 2000L;
                waitTime += wt;
                loader.startTime = waitTime - wt;
                AdConfig.debugLog();
                loader.channelIndex = i;
                ++i;
            }
        }
        return waitTime;
    }


    /**
     * Build a key with slot-channel
     */
    public static String buildKey(final int slot, final String channel) {
        // For example slot 5 and "vungle" give "vungle:5".
        return channel + ":" + slot;
    }


    /**
     * Get a valid AD from the ad cache of this slotId.
     *
     * @param slot     The slotId that was obtained
     * @param channels Channels collection ,to fetch ad from cache
     * @return If null is returned, it means that the ad cache does not currently exist.
     */
    public final AdDisplayer pollAd(int slot, List<String> channels) {
        return getCache(slot).pollAd(channels);
    }

    /**
     * Return the first valid AD object from the ad cache of this slotId slot and keep it in the cache.
     *
     * @param slot     The slotId that was obtained
     * @param channels Channels collection ,to fetch ad from cache
     * @return If null is returned, it means that the ad cache does not currently exist.
     */
    public final AdDisplayer peekAd(int slot, List<String> channels) {
        AdDisplayer ad = null;
        final VideoAdCache cache = getCache(slot);
        // Same priority search as pollAd, but the ad stays in the cache.
        for (String c : channels) {
            LinkedList<AdDisplayer> list = cache.channelQueues.get(c);
            if (list != null && list.size() > 0) {
                ad = list.peek();
                break;
            }
        }
        return ad;
    }


    /**
     * Clears the unplayable ads of a channel and reports when its cache becomes empty
     */
    public final void clearInvalid(int slotId, String channelName) {
        if (getCache(slotId).clearInvalid(channelName)) {
            // The event id is the slot id added to 241.
            EventReporter.instance.report(241 + slotId, channelName, slotId);
        }
    }

    /**
     * Access to the amount of ad from a channel in a slot
     *
     * @return Returns the number of cached ads.
     */
    public final int countAds(int slotId, String channelName) {
        LinkedList<AdDisplayer> list = getCache(slotId).channelQueues.get(channelName);
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return list.size();
    }
}
