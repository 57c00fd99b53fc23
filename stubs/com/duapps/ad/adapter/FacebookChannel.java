/* Stand-in for the "facebook" video channel: see NoFillChannel. */
package com.duapps.ad.adapter;

import android.content.Context;

class FacebookChannel extends NoFillChannel {
    FacebookChannel(Context context, int slot) {
        super(context, slot, "facebook");
    }
}
