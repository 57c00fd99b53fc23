/*
 * Stand-in for the IPL analytics client: logs each report it is given.
 */
package com.ipl.iplclient.basic;

import android.util.Log;

import org.json.JSONObject;

public class IPLLib {
    public static void reportJson(JSONObject json) {
        Log.d("IPLLib", "report " + json);
    }
}
