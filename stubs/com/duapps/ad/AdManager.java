/*
 * Stand-in for the DU ad network's ad manager: releases what a placement holds.
 */
package com.duapps.ad;

import android.content.Context;
import android.util.Log;

public class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void release(int sid) {
        Log.d("DuAdManager", "release " + sid);
    }
}
