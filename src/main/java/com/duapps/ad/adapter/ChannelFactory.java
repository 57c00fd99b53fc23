/*
 * Turns a channel name into its loader, building it only when a class from that network's SDK can
 * be found at run time. It also filters configured names down to those listed in ChannelNames.ALL.
 */
package com.duapps.ad.adapter;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ad channel factory class, used to create advertising channel objects
 */
public class ChannelFactory {
    private static final String TAG = "be";

    /**
     * Creates the loader of a channel
     *
     * @param channelName Channel name
     * @return The loader, or null when the channel's SDK is missing or the name is unknown
     */
    public static AdChannel<AdDisplayer> createChannel(int slot, String channelName, Context context) {
        AdChannel<AdDisplayer> loader = null;
        // download is the only name built without an SDK class check.
        if ("download".equals(channelName)) {
            loader = new DownloadChannel(context, slot);
        } else if ("facebook".equals(channelName)) {
            // Every other branch looks up one SDK class by name. If the class is missing, a
            // warning is logged and null is returned, so createChannels stores no loader for that
            // name.
            if (AdAvailability.isClassAvailable("com.facebook.ads.RewardedVideoAdListener")) {
                loader = new FacebookChannel(context, slot);

            } else {
                Log.w("AD_CHANNEL_ERROR", "Facebook rewarded video ad class not found");
                return null;
            }
        } else if ("admobv".equals(channelName)) {
            if (AdAvailability.isClassAvailable("com.google.android.gms.ads.reward.RewardedVideoAd")) {
                // For admobv the result is whatever RemoteConfig.fillZoneIds returns for the new
                // loader.
                return RemoteConfig.fillZoneIds(new AdmobVideoProvider(context, slot), context);
            } else {
                Log.w("AD_CHANNEL_ERROR", "AdMob rewarded video ad class not found");
                return null;
            }
        } else if ("unity".equals(channelName)) {
            if (AdAvailability.isClassAvailable("com.unity3d.ads.IUnityAdsListener")) {
                return new UnityChannel(context, slot);
            } else {
                Log.w("AD_CHANNEL_ERROR", "Unity rewarded video ad class not found");
                return null;
            }
        } else if ("vungle".equals(channelName)) {
            if (AdAvailability.isClassAvailable("com.vungle.publisher.VungleAdEventListener")) {
                loader = new VungleChannel(context, slot);
            } else {
                Log.w("AD_CHANNEL_ERROR", "Vungle rewarded video ad class not found");
                return null;
            }
        } else if ("intowow".equals(channelName)) {
            if (AdAvailability.isClassAvailable("com.intowow.sdk.RewardedVideoAd")) {
                loader = new IntowowChannel(context, slot);
            } else {
                Log.w("AD_CHANNEL_ERROR", "Intowow rewarded video ad class not found");
                return null;
            }
        } else if ("ironsource".equals(channelName)) {
            if (AdAvailability.isClassAvailable("com.ironsource.mediationsdk.sdk.RewardedVideoListener")) {
                loader = new IronSourceChannel(context, slot);
            } else {
                Log.w("AD_CHANNEL_ERROR", "IronSource rewarded video ad class not found");
                return null;
            }
        } else if ("applovinvideo".equals(channelName)) {
            if (AdAvailability.isClassAvailable("com.applovin.sdk.AppLovinSdk")) {
                loader = new AppLovinVideoAdapter(context, slot);
            } else {
                Log.w("AD_CHANNEL_ERROR", "Applovin rewarded video ad class not found");
                return null;
            }
        } else {
            // A name matched by no branch also gives null, after a debug log call.
            AdConfig.debugLog();
            return null;
        }
        return loader;
    }

    /**
     * Filter out all unsupported channel names
     *
     * @param priority to-be-filtered channel name list <p>
     *                 有序
     * @return all qualified channel name list, with priority order
     */
    static List<String> filterSupported(List<String> priority) {
        // Keeps the caller's order and any duplicates, and drops names not in ChannelNames.ALL.
        // For example, [facebook, foo, unity] gives [facebook, unity] when those two are listed
        // and foo is not. The input list must not be null.
        final List<String> supports = new ArrayList<>(ChannelNames.ALL.length);
        final List<String> allNames = Arrays.asList(ChannelNames.ALL);
        for (int i = 0; i < priority.size(); i++) {
            String name = priority.get(i);
            if (allNames.contains(name)) {
                supports.add(name);
            }
        }
        return supports;
    }

}
