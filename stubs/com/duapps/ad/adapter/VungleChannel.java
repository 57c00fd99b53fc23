/* Stand-in for the "vungle" video channel: see NoFillChannel. */
package com.duapps.ad.adapter;

import android.content.Context;

class VungleChannel extends NoFillChannel {
    VungleChannel(Context context, int slot) {
        super(context, slot, "vungle");
    }
}
