/*
 * Stand-in for the DU ad network's coin event logger: logs each event it is given.
 */
package com.duapps.ad.coin;

import android.util.Log;

public class CoinEventLogger {
    public static void log(String name) {
        Log.d("CoinEventLogger", name);
    }
}
