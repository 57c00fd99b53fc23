/*
 * Stand-in for the DU ad network's full-screen ad dialog: a popup window holding the given
 * layout, shown over the activity.
 */
package com.duapps.ad.interstitial;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class InterstitialDialog extends PopupWindow {
    private final Activity activity;

    public InterstitialDialog(Activity activity, int layoutId) {
        super(activity.getLayoutInflater().inflate(layoutId, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;
    }

    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
