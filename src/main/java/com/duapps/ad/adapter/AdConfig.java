/*
 * Keeps the video section of the ad configuration in a static JSONObject and reads per-slot values
 * from it, keyed by the slot id as a string. Every access to it is synchronized on the class, so
 * load can swap the whole section while readers run. A missing slot or key gives an empty list or
 * an empty string, never null.
 */
package com.duapps.ad.adapter;

import com.duapps.ad.base.LogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The video part of the ad configuration, by slot: {"video": {"sid": {"channels": [...],
 * "admob": [unit ids], "placement": "stored placement config"}}}.
 */
public final class AdConfig {
    private static final String TAG = "AdConfig";
    private static JSONObject video = new JSONObject();

    public static ClickListener clickListener;
    public static StartShowListener startShowListener;

    public interface ClickListener {
        void onClick(int sid, String channel);
    }

    public interface StartShowListener {
        void onStartShow();
    }

    public static synchronized void load(JSONObject config) {
        JSONObject slots = config.optJSONObject("video");
        // A config without "video" resets to an empty object, so the readers never meet null.
        video = slots == null ? new JSONObject() : slots;
    }

    private static synchronized List<String> strings(int sid, String key) {
        List<String> list = new ArrayList<>();
        JSONObject slot = video.optJSONObject(String.valueOf(sid));
        JSONArray array = slot == null ? null : slot.optJSONArray(key);
        // A key that is missing or not an array gives an empty list; optString turns non-string
        // entries into text.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * The slot's channel priority; empty when the slot is not configured.
     */
    public static List<String> getChannels(int sid) {
        return strings(sid, "channels");
    }

    public static List<String> getAdmobPids(int sid) {
        return strings(sid, "admob");
    }

    public static String getAdmobPid(int sid) {
        List<String> pids = getAdmobPids(sid);
        // The first unit id, or "" when the slot lists none.
        return pids.isEmpty() ? "" : pids.get(0);
    }

    public static synchronized String getPlacementConfig(int sid) {
        JSONObject slot = video.optJSONObject(String.valueOf(sid));
        return slot == null ? "" : slot.optString("placement");
    }

    public static synchronized void clearPlacementConfig() {
        // Removes "placement" from each slot in place; getPlacementConfig then returns "" for
        // every slot.
        for (Iterator<String> it = video.keys(); it.hasNext(); ) {
            JSONObject slot = video.optJSONObject(it.next());
            if (slot != null) {
                slot.remove("placement");
            }
        }
    }

    public static synchronized void debugLog() {
        LogHelper.d(TAG, "video config: " + video);
    }
}
