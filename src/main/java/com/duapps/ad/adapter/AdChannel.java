/*
 * Base class for one ad network's loader, tied to one slot. Subclasses do the loading, refresh and
 * release. They report results by posting ChannelMessage objects, tagged with slot and channel
 * name, to the manager's work handler, which sends each message code to the slot's callback.
 */
package com.duapps.ad.adapter;

import android.content.Context;
import android.os.Handler;

public abstract class AdChannel<T extends AdDisplayer> {

    /**
     * Channel's name
     */
    private final String channelName;
    /**
     * Context
     */
    protected final Context appContext;
    protected final int slot;
    /**
     * The manager's createChannels sets this to a staggered offset in milliseconds. The first
     * three loaders created for a slot get 0, 2000 and 4000.
     */
    public long startTime;
    /**
     * Position among the loaders that were actually created for the slot. Channels whose loader
     * came back null are not counted.
     */
    public int channelIndex;
    protected int retryCount;

    protected int getMaxRetry() {
        return 3;
    }

    /**
     * Load wait time in milliseconds
     */
    private final long waitMillis;
    /**
     * Ad Request Parameters
     */
    public PlacementConfig request;
    protected boolean ready = false;
    protected boolean loaded = false;

    public AdChannel(Context context, int slot,
                     String channelName) {
        this.request = new PlacementConfig(-1);
        this.appContext = context.getApplicationContext();
        this.slot = slot;
        this.waitMillis = 2000L;
        this.channelName = channelName;
    }

    protected final void postMessage(int what, Object data) {
        Handler handler = VideoAdManager.getInstance().workHandler;
        if (handler == null) {
            return;
        }
        // The message carries the slot, the channel name and the payload, so the work thread can
        // find the slot's cache and callback.
        handler.obtainMessage(what, new ChannelMessage(this.slot, this.channelName, data)).sendToTarget();
    }

    protected final void scheduleRetry() {
        // With the default maximum of 3, retries at retryCount 0, 1 and 2 wait 20 seconds and
        // raise the count. After that, every retry waits 20 minutes, because the count is never
        // reset here.
        if (this.retryCount < getMaxRetry()) {
            postDelayedLoad(20000L);
            this.retryCount += 1;
            return;
        }
        postDelayedLoad(1200000L);
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public abstract void prefetch();

    protected abstract void postDelayedLoad(long delay);

    public abstract void loadAd(final Context context, final PlacementConfig request);

    public abstract void startLoad();

    public abstract void refresh();

    public abstract void release();
}
