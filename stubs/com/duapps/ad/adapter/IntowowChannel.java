/* Stand-in for the "intowow" video channel: see NoFillChannel. */
package com.duapps.ad.adapter;

import android.content.Context;

class IntowowChannel extends NoFillChannel {
    IntowowChannel(Context context, int slot) {
        super(context, slot, "intowow");
    }
}
