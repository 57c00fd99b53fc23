/*
 * Keeps one VideoAdController per slot id in a static map, made on first request with the
 * application context. Synchronized, so concurrent first calls for a slot share one controller.
 */
package com.duapps.ad.video;

import android.content.Context;
import android.util.SparseArray;

import com.duapps.ad.adapter.VideoAdController;

/**
 * Hands out the one video ad controller of each slot.
 */
public class DuVideoAdsManager {
    private static final SparseArray<VideoAdController> controllers = new SparseArray<>();

    public static synchronized DuVideoAd getVideoAd(Context context, int sid) {
        VideoAdController controller = controllers.get(sid);
        if (controller == null) {
            controller = new VideoAdController(context.getApplicationContext(), sid);
            controllers.put(sid, controller);
        }
        return controller;
    }
}
