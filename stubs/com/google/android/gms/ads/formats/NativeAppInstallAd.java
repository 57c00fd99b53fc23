/*
 * Stand-in for Google Mobile Ads' native app-install ad.
 */
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
}
