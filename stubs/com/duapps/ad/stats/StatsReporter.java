/*
 * Stand-in for the DU ad network's statistics reporter: logs each report it is given.
 */
package com.duapps.ad.stats;

import android.content.Context;
import android.util.Log;

public class StatsReporter {
    private static final String TAG = "StatsReporter";

    public static void reportShow(Context context, int sid) {
        Log.d(TAG, "show " + sid);
    }

    public static void reportClick(Context context, int sid) {
        Log.d(TAG, "click " + sid);
    }

    public static void reportClick(Context context, String channel, int sid) {
        Log.d(TAG, "click " + channel + " " + sid);
    }

    public static void reportDismiss(Context context, int sid) {
        Log.d(TAG, "dismiss " + sid);
    }

    public static void reportAction(Context context, String action, int sid) {
        Log.d(TAG, "action " + action + " " + sid);
    }

    public static void reportVideoEvent(Context context, int sid, int event) {
        Log.d(TAG, "video " + sid + " event " + event);
    }

    public static void reportLoadResult(int sid, int code, long millis) {
        Log.d(TAG, "load " + sid + " code " + code + " in " + millis + " ms");
    }
}
