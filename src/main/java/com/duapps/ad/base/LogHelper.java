/*
 * Wraps android.util.Log; the one-argument forms use the "DuAd" tag, the two-argument forms take
 * the caller's.
 */
package com.duapps.ad.base;

import android.util.Log;

/**
 * The ad code's one logger.
 */
public class LogHelper {
    private static final String TAG = "DuAd";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
