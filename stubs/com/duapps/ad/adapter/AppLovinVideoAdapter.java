/* Stand-in for the "applovinvideo" video channel: see NoFillChannel. */
package com.duapps.ad.adapter;

import android.content.Context;

class AppLovinVideoAdapter extends NoFillChannel {
    AppLovinVideoAdapter(Context context, int slot) {
        super(context, slot, "applovinvideo");
    }
}
