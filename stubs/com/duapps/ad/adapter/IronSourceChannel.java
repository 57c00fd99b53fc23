/* Stand-in for the "ironsource" video channel: see NoFillChannel. */
package com.duapps.ad.adapter;

import android.content.Context;

class IronSourceChannel extends NoFillChannel {
    IronSourceChannel(Context context, int slot) {
        super(context, slot, "ironsource");
    }
}
