package com.duapps.ad.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class AdAvailability {
    /**
     * Whether a channel's SDK class is part of this program.
     */
    public static boolean isClassAvailable(String className) {
        try {
            // Catching Throwable means linkage or initializer errors while loading the class also
            // answer false.
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Whether an active network is connected, so that ads can load.
     */
    public static boolean isAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, and the answer is false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
