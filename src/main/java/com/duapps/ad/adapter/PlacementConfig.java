/*
 * Holds per-channel settings for one slot, parsed from a stored JSON string. load reads that
 * string from AdConfig and expects an object with a sid and a config string that is itself a JSON
 * object keyed by channel name. On any parse failure it clears the stored configs and falls back
 * to a default. The default answers true to both isForced and needsEvidence; otherwise each
 * channel's force and connectEvi values decide.
 */
package com.duapps.ad.adapter;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * placement config
 */

public final class PlacementConfig {

    private int sid;
    private Map<String, JSONObject> configs;
    private List<String> keys;
    /**
     * Set true only by the default constructor, which makes both queries return true.
     */
    public boolean useDefault = false;

    PlacementConfig(int sid) {
        configs = new HashMap<>();
        keys = new LinkedList<>();
        this.sid = sid;
        useDefault = true;
    }

    private PlacementConfig(int sid, JSONObject config) {
        configs = new HashMap<>();
        keys = new LinkedList<>();

        this.sid = sid;

        // Keys keep the JSON iteration order, and a value that is not an object is stored as null.
        for (Iterator<String> iter = config.keys(); iter.hasNext(); ) {
            String key = iter.next();
            keys.add(key);
            configs.put(key, config.optJSONObject(key));
        }
    }

    public static PlacementConfig load(int sid) {
        String stored = null;
        try {
            stored = AdConfig.getPlacementConfig(sid);
            if (!TextUtils.isEmpty(stored)) {
                JSONObject json = new JSONObject(stored);
                // The stored sid is used here, not the argument.
                int storedSid = json.optInt("sid");
                String config = json.optString("config");
                JSONObject configJSON = new JSONObject(config);
                return new PlacementConfig(storedSid, configJSON);
            }
        } catch (Exception e) {
            AdConfig.clearPlacementConfig();
        }

        return new PlacementConfig(sid);
    }

    public final boolean isForced(String channel) {
        if (useDefault) {
            return true;
        }

        try {
            JSONObject json = configs.get(channel);
            if (json != null) {
                int force = json.optInt("force", 0);//def:0
                // Only a positive force value forces the channel; a channel with no entry is not
                // forced.
                return force > 0;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public final boolean needsEvidence(String channel) {
        if (useDefault) {
            return true;
        }

        try {
            JSONObject json = configs.get(channel);
            if (json != null) {
                String connectEvi = json.optString("connectEvi", "all");
                // A missing connectEvi or the value all returns false, any other value returns
                // true, and a channel with no entry returns true.
                return !"all".equals(connectEvi);
            }
        } catch (Exception e) {
        }

        return true;
    }
}
