/*
 * Stand-in for Google Mobile Ads' reward of a watched video.
 */
package com.google.android.gms.ads.reward;

public class RewardItem {
}
