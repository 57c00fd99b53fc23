/* Stand-in for the "unity" video channel: see NoFillChannel. */
package com.duapps.ad.adapter;

import android.content.Context;

class UnityChannel extends NoFillChannel {
    UnityChannel(Context context, int slot) {
        super(context, slot, "unity");
    }
}
