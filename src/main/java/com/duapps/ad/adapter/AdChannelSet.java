/*
 * Builds a slot's channel list from AdConfig, keeping only known names in their configured order.
 * It then has the shared VideoAdManager create a loader for each channel, registers the slot's
 * callback and starts every loader. refreshChannels runs in the constructor and can run again
 * later. It refills the same list object, so anyone holding the list sees the new channels.
 */
package com.duapps.ad.adapter;

import android.content.Context;

import com.duapps.ad.base.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ad channel priority settings for each slot
 */
public class AdChannelSet {
    /**
     * log TAG
     */
    public static final String TAG = "ay";
    public final int slotId;
    private final Context context;
    public final List<String> channels = Collections.synchronizedList(new ArrayList<String>());
    private final VideoAdCallback callback;
    public boolean usingDefault = false;


    public AdChannelSet(Context context, int slot, VideoAdCallback callback) {
        this.context = context;
        this.slotId = slot;
        this.callback = callback;
        refreshChannels();
    }

    public final void refreshChannels() {
        List<String> list = AdConfig.getChannels(slotId);
        channels.clear();
        channels.addAll(ChannelFactory.filterSupported(list));
        LogHelper.d(slotId + " priority is -> " + channels);
        VideoAdManager manager = VideoAdManager.getInstance();
        // The manager's context is needed before createChannels runs, because createChannels
        // returns 0 without building loaders when the context is null.
        if (manager.context == null) {
            manager.context = context.getApplicationContext();
        }
        // If filtering leaves nothing, the slot falls back to the single channel admobv.
        // usingDefault records this so that the controller's load rereads the configuration.
        if (channels.size() > 0) {
            usingDefault = false;
        } else {
            // Fall back to the AdMob video channel
            channels.add("admobv");
            usingDefault = true;
        }
        VideoAdManager.getInstance().createChannels(slotId, channels);
        //Register the callback of videoads for this slot
        if (callback != null) {
            LogHelper.i(VideoAdManager.TAG, slotId + " regis listener " + callback);
            manager.callbacks.put(slotId, callback);
        }
        //Load all channels of the slot
        VideoAdManager.getInstance().loadChannels(slotId, channels);
    }

}
