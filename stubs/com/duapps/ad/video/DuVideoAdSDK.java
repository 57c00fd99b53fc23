/*
 * Stand-in for the DU video ad SDK's settings: no AdMob test device is set.
 */
package com.duapps.ad.video;

public class DuVideoAdSDK {
    public static boolean hasDuAdNetwork = true;

    public static String getAdmobTestDeviceId() {
        return null;
    }
}
