/*
 * Stand-in for the DU ad network's event dispatcher: logs each event it is given.
 */
package com.duapps.ad;

import android.util.Log;

public class AdEventDispatcher {
    public static final AdEventDispatcher instance = new AdEventDispatcher();

    public void dispatch(int event, int adType, Object data) {
        Log.d("AdEventDispatcher", "event " + event + " adType " + adType + " data " + data);
    }
}
