/*
 * Stand-in for the DU ad network's image loading listener.
 */
package com.duapps.ad;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener {
    void onLoadingStarted(String url, View view);

    void onLoadingFailed(String url, View view, int reason);

    void onLoadingComplete(String url, View view, Bitmap bitmap);
}
