/*
 * Tests FacebookInterstitialNativeAd, which wraps an InterstitialAd for slot 7. It checks the
 * wrapper by counting the log lines its collaborators write under FacebookAds, AdEventDispatcher,
 * StatsReporter and CoinEventLogger. A load is completed by calling loadAd and then advancing the
 * main looper by InterstitialAd.LOAD_MILLIS, and validity is measured on that same looper clock.
 */
package com.duapps.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.bellaren.my.AppHost;
import com.duapps.ad.coin.CoinManager;
import com.duapps.ad.entity.strategy.NativeAd;
import com.facebook.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Facebook interstitial wrapper, and the coin event report beside it. */
@RunWith(RobolectricTestRunner.class)
public class FacebookInterstitialNativeAdTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final InterstitialAd interstitial = new InterstitialAd(context, "placement");
    /**
     * Slot 7 is the id that the stats lines carry, as in "show 7".
     */
    private final FacebookInterstitialNativeAd ad = new FacebookInterstitialNativeAd(context, 7, interstitial);

    private void load() {
        interstitial.loadAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InterstitialAd.LOAD_MILLIS));
    }

    @Test
    public void registerView_showsTheInterstitialAndDispatchesOnlyOnceLoaded() {
        // Registering before the load completes shows nothing and dispatches nothing.
        ad.registerViewForInteraction(new View(context));
        assertEquals(0, AppHost.count("FacebookAds", "show"));
        load();
        ad.registerViewForInteraction(new View(context));
        assertEquals(1, AppHost.count("FacebookAds", "show placement"));
        // One show also dispatches one event tagged with the interstitial ad type.
        assertEquals(1, AppHost.count("AdEventDispatcher", "event 65282 adType " + StrategyAdType.INTERSITIAL.getValue()));
    }

    @Test
    public void isValid_for30MinutesAndNotAfter() {
        // Exactly 30 minutes after construction the ad is still valid; one millisecond later it is
        // not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertTrue(ad.isValid());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(ad.isValid());
    }

    @Test
    public void reports_reachTheListenerWhenSet_andTheStatsReporterAlways() {
        // Reported before any listener is set, so only the stats reporter hears it, which is why
        // show 7 counts twice while the listener got one display.
        ad.reportDisplay();
        List<String> heard = new ArrayList<>();
        ad.setMobulaAdListener(new DuAdDataCallBack() {
            public void onAdLoaded(NativeAd nativeAd) { }
            public void onAdError(AdError adError) { }
            public void onAdClick() { heard.add("click"); }
            public void onAdDisplayed() { heard.add("display"); }
            public void onAdDismissed() { heard.add("dismiss"); }
        });
        ad.reportDisplay();
        ad.reportClick();
        ad.reportDismiss();
        assertEquals(Arrays.asList("display", "click", "dismiss"), heard);
        assertEquals(Arrays.asList(2, 1, 1), Arrays.asList(AppHost.count("StatsReporter", "show 7"),
                AppHost.count("StatsReporter", "click 7"), AppHost.count("StatsReporter", "dismiss 7")));
    }

    @Test
    public void destroy_destroysTheInterstitial() {
        load();
        ad.destroy();
        // destroy clears the interstitial's loaded state.
        assertFalse(interstitial.isAdLoaded());
    }

    @Test
    public void coinManager_reportHandsTheNameToTheCoinLogger() {
        CoinManager.report("coin_task_done");
        assertEquals(1, AppHost.count("CoinEventLogger", "coin_task_done"));
    }
}
