/*
 * Stand-in for the DU ad network's wrapper of an AdMob native ad.
 */
package com.duapps.ad.admob;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdmobNativeAd {
    public NativeContentAd contentAd;
    public NativeAppInstallAd appInstallAd;
}
