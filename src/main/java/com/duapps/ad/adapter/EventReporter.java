package com.duapps.ad.adapter;

import com.duapps.ad.stats.StatsReporter;

/**
 * Hands the video events of the adapter to the stats reporter.
 */
public enum EventReporter {
    instance;

    public void report(int event, String channel, int sid) {
        // Event and channel are sent as one action, e.g. 3 and "unity" give "3:unity".
        StatsReporter.reportAction(VideoAdManager.getInstance().context, event + ":" + channel, sid);
    }
}
