/*
 * Forwards named coin events to CoinEventLogger and declares a broadcast-receiver base for
 * callbacks.
 */
package com.duapps.ad.coin;

import android.content.BroadcastReceiver;

public class CoinManager {
    private static int coinCounter;

    public static void report(String name) {
        CoinEventLogger.log(name);
    }

    public static abstract class EventCallback extends BroadcastReceiver {
    }
}
