/* Stand-in for the "download" video channel: see NoFillChannel. */
package com.duapps.ad.adapter;

import android.content.Context;

class DownloadChannel extends NoFillChannel {
    DownloadChannel(Context context, int slot) {
        super(context, slot, "download");
    }
}
