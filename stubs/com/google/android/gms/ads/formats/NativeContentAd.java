/*
 * Stand-in for Google Mobile Ads' native content ad.
 */
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {
}
