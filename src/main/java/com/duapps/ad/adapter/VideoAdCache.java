/*
 * Per-slot store of loaded ads, with one FIFO queue per channel name and a running totalCount. On
 * each loaded message, the manager's work thread appends the ad and raises the count. pollAd
 * removes ads in the caller's channel priority, and the cleanup methods destroy stale entries and
 * lower the count. notifyHasAd posts code 256 to the work handler, which tells the slot's callback
 * an ad is playable unless one is already playing.
 */
package com.duapps.ad.adapter;

import android.os.Handler;

import com.duapps.ad.base.LogHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoAdCache {
    /**
     * log TAG
     **/
    static final String TAG = "bb";

    /**
     * Current number of Ad caches
     **/
    int totalCount;
    /**
     * Keyed by channel name. The manager creates each queue when that channel's first ad arrives.
     * pollAd and clearInvalid lock this map while changing a queue.
     */
    final Map<String, LinkedList<AdDisplayer>> channelQueues = new ConcurrentHashMap<>();
    final int slotId;
    private final Handler handler;

    public VideoAdCache(int slot, Handler handler) {
        this.slotId = slot;
        this.handler = handler;
    }
    /**
     * Notify Mgr that there are ads in the cache.
     **/
    final void notifyHasAd(String channelName) {
        // Pending has-ad notices are removed first, so a burst of arrivals produces one playable
        // callback rather than several.
        handler.removeMessages(256);
        handler.obtainMessage(256, new ChannelMessage(slotId, channelName, null)).sendToTarget();

    }

    /**
     * Throw out an Ad from the cache.
     **/
    public final AdDisplayer pollAd(List<String> channels) {
        // The first channel in the given order whose queue is non-empty gives up its oldest ad.
        // Channels not in the list are never touched, and null means none of them had an ad.
        synchronized (channelQueues) {
            for (String c : channels) {
                LinkedList<AdDisplayer> list = channelQueues.get(c);
                if (list != null && list.size() > 0) {
                    --totalCount;
                    return list.poll();
                }
            }
        }
        return null;
    }


    /**
     * Removes invalid ads and notifies the first channel that still has ads
     *
     * @return Whether a channel with ads was found
     */
    public final boolean removeInvalidAds() {
        // Walks channels in map order, not priority order. Null and invalid entries are destroyed,
        // and the method returns true at the first channel that still has ads. Channels after that
        // one are not cleaned in this call.
        for (Map.Entry<String, LinkedList<AdDisplayer>> entry : channelQueues.entrySet()) {
            final LinkedList<AdDisplayer> list = entry.getValue();
            if (list != null && list.size() > 0) {
                Iterator<AdDisplayer> iterator = list.iterator();
                while (iterator.hasNext()) {
                    AdDisplayer ad = iterator.next();
                    if (ad == null || !ad.isValid()) {
                        iterator.remove();
                        if (ad != null) {
                            ad.destroy();
                        }
                        --totalCount;
                        LogHelper.i(TAG, "videoAd removed for invalid, current:" + totalCount);
                    }
                }
                if (list.size() > 0) {
                    notifyHasAd(entry.getKey());
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public String toString() {
        String string = "VideoAdCache " + slotId + " : [";
        for (Map.Entry<String, LinkedList<AdDisplayer>> entry : channelQueues.entrySet()) {
            string += entry.getKey();
            string = entry.getValue() == null ? (string + " -> null") : (string + " -> size:" + entry.getValue().size());
            string += "\t";
        }
        string += " ,totalCount: " + totalCount + " ]";
        return string;

    }

    /**
     * Removes the unplayable ads of a channel
     *
     * @return Whether the channel has no ads left after the cleanup
     */
    final boolean clearInvalid(String channelName) {
        try {
            LinkedList<AdDisplayer> list = channelQueues.get(channelName);
            // A missing or empty queue counts as empty. Unlike removeInvalidAds, this keeps null
            // entries and tests isPlayable rather than isValid.
            if (list == null || list.isEmpty()) {
                return true;
            }
            synchronized (channelQueues) {
                Iterator<AdDisplayer> iterator = list.iterator();
                while (iterator.hasNext()) {
                    AdDisplayer ad = iterator.next();
                    if (ad != null) {
                        if (!ad.isPlayable()) {
                            iterator.remove();
                            ad.destroy();
                            totalCount--;
                        }
                    }
                }
            }
            return list.size() <= 0;
        } catch (Exception e) {
            LogHelper.e(TAG, slotId + "-> clear Invalid CacheAd:", e);
        }
        return false;
    }

}
