/*
 * Tests the video ad layer's rules by driving VideoAdManager, VideoAdController, AdChannel,
 * PlacementConfig and ChannelFactory directly with fake ads and fake channels. VideoAdManager is a
 * shared singleton, so each test takes a fresh slot number and loads an AdConfig for it, which
 * keeps caches, callbacks and loaders from earlier tests apart. Ads enter a slot's cache through
 * messages passed to the manager's handleMessage, and callback events are recorded as strings and
 * compared in order. Some work runs on other threads, so the tests wait through AppHost.until.
 */
package com.duapps.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.bellaren.my.AppHost;
import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAdListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

/** The rules the video ad jobs rest on: controller, cache and manager, retries, placement config, channel factory. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdRulesTest {
    /**
     * Static, so it keeps growing across tests in one JVM and each slot number is used by only one
     * test.
     */
    private static int nextSlot = 9000;
    private final Context context = RuntimeEnvironment.getApplication();
    private final VideoAdManager manager = VideoAdManager.getInstance();
    /**
     * Synchronized because callbacks may add from other threads while the test polls the list's
     * size.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private int slot;

    /**
     * Fake ad whose readiness and validity a test flips through fields; it counts shows and
     * records destroy so checks can see what the manager did with it.
     */
    static class FakeAd implements AdDisplayer {
        final String channel;
        boolean playable = true;
        boolean valid = true;
        boolean destroyed;
        int shows;

        FakeAd(String channel) {
            this.channel = channel;
        }

        /**
         * isReady answers playable and isLoaded answers valid, the two flags the cache checks
         * separately.
         */
        public boolean isReady() { return playable; }
        public boolean isLoaded() { return valid; }
        public void show(Context context, int sid) { shows++; }
        public String getName() { return channel; }
        public boolean supportsRewardedVideo() { return true; }
        public void destroy() { destroyed = true; }
    }

    /**
     * Records each callback as a string, including the error code and whether the view succeeded,
     * so a test can compare the exact sequence.
     */
    private final VideoAdCallback recorder = new VideoAdCallback() {
        public void onAdPlayable() { events.add("playable"); }
        public void onAdStart() { events.add("start"); }
        public void onAdError(AdError error) { events.add("error " + error.getErrorCode()); }
        public void onAdEnd(AdResult result) { events.add("end " + result.isSuccessfulView()); }
    };

    @Before
    public void newSlot() throws Exception {
        slot = nextSlot++;
        // Config for this slot alone; org.json accepts the unquoted keys and single quotes used
        // here.
        AdConfig.load(new JSONObject("{video: {'" + slot + "': {channels: ['facebook', 'unity']}}}"));
    }

    private void send(int what, String channel, Object data) {
        // Wraps slot, channel and payload in a ChannelMessage and calls handleMessage directly, so
        // the manager acts on it at once without a looper.
        manager.handleMessage(Message.obtain(null, what, new ChannelMessage(slot, channel, data)));
    }

    private FakeAd cached(String channel) {
        FakeAd ad = new FakeAd(channel);
        // Message 3 carries a ready ad into the slot's cache, as getCache shows afterwards.
        send(3, channel, ad);
        return ad;
    }

    @Test
    public void cache_givesAdsInPriorityOrder_andDropsInvalidAndUnplayableOnes() {
        manager.callbacks.put(slot, recorder);
        FakeAd facebook = cached("facebook");
        FakeAd admob = cached("admobv");
        FakeAd admob2 = cached("admobv");
        VideoAdCache cache = manager.getCache(slot);
        // Three ads are cached, two of them from the same channel.
        assertEquals(3, cache.totalCount);
        // The first listed channel that has an ad wins, and within admobv the earlier cached ad
        // comes first; peek leaves it in place, so poll returns the same one.
        assertSame(admob, manager.peekAd(slot, Arrays.asList("admobv", "facebook")));
        assertSame(admob, manager.pollAd(slot, Arrays.asList("admobv", "facebook")));
        // unity has nothing cached, so facebook comes next.
        assertSame(facebook, manager.pollAd(slot, Arrays.asList("unity", "facebook", "admobv")));
        admob2.valid = false;
        // The remaining ad was made invalid; removeInvalidAds destroys it and returns false here,
        // leaving the cache empty.
        assertFalse(cache.removeInvalidAds());
        assertTrue(admob2.destroyed);
        assertEquals(0, cache.totalCount);

        FakeAd stale = cached("unity");
        stale.playable = false;
        // An ad that is no longer playable is dropped and destroyed, with one stats action logged
        // for this slot and channel.
        manager.clearInvalid(slot, "unity");
        assertTrue(stale.destroyed);
        assertEquals(0, manager.countAds(slot, "unity"));
        assertEquals(1, AppHost.count("StatsReporter", "action " + (241 + slot) + ":unity"));
    }

    @Test
    public void manager_holdsPlayableBackWhileTheSlotPlays_andReportsErrorsOnlyWithAnEmptyCache() {
        manager.callbacks.put(slot, recorder);
        // With an empty cache, errors reach the callback: an AdError with its own code, and no
        // AdError as code 1001.
        send(4, "admobv", new AdError(3, "no network"));
        send(4, "admobv", null);
        // Caching an ad fires playable, the third event.
        cached("admobv");
        AppHost.until(() -> events.size() == 3);
        // The cache now holds an ad, so this error is not reported.
        send(4, "admobv", new AdError(3, "no network"));
        send(1, "admobv", null);
        send(256, "admobv", null);
        send(2, "admobv", new AdResult(true, false));
        AppHost.until(() -> events.size() == 6);
        // Between start and end no playable is reported; the last playable arrives only after the
        // end event.
        assertEquals(Arrays.asList("error 3", "error 1001", "playable", "start", "end true", "playable"), events);
    }

    @Test
    public void controller_playsRainbowPriorityInTurn_throughTheAliases() {
        VideoAdController controller = new VideoAdController(context, slot);
        FakeAd facebook = cached("facebook");
        FakeAd unity = cached("unity");
        int[] startShows = new int[1];
        AdConfig.startShowListener = () -> startShows[0]++;
        // The priority names channels by alias; isRainbowPriority accepts uv but not xx.
        controller.setRainbowPriority(Arrays.asList("uv", "xx", "fv"));
        assertTrue(controller.isRainbowPriority("uv"));
        assertFalse(controller.isRainbowPriority("xx"));
        // Waits until the controller sees a playable ad, because caching may be handled on another
        // thread.
        AppHost.until(controller::isAdPlayable);
        controller.playAd(context);
        // The first play takes the first priority that has an ad: unity through uv, not facebook.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(facebook.shows, unity.shows));
        // Playable through the slot's callback lets the next play go ahead, and that play takes
        // facebook through fv.
        manager.callbacks.get(slot).onAdPlayable();
        controller.playAd(context);
        assertEquals(Arrays.asList(1, 1), Arrays.asList(facebook.shows, unity.shows));
        AdConfig.startShowListener = null;
        // The start-show listener heard both plays.
        assertEquals(2, startShows[0]);
    }

    @Test
    public void controller_N_isAlwaysPlayableButPlaysNothing_andAnUnplayableAdIsDropped() {
        VideoAdController controller = new VideoAdController(context, slot);
        // N counts as playable even with nothing cached.
        assertTrue(controller.isAdPlayable("N"));
        assertFalse(controller.isAdPlayable());
        FakeAd ad = cached("facebook");
        AppHost.until(controller::isAdPlayable);
        // Playing N shows nothing and leaves the cached ad unused.
        controller.playAd(context, "N");
        assertEquals(0, ad.shows);
        ad.playable = false;
        // Once the ad stops being playable, asking drops it from the cache.
        assertFalse(controller.isAdPlayable());
        assertEquals(0, manager.countAds(slot, "facebook"));
    }

    static class StartCounter implements DuVideoAdListener {
        int starts;

        public void onAdPlayable() { }
        public void onAdStart() { starts++; }
        public void onAdError(AdError error) { }
        public void onAdEnd(AdResult result) { }
    }

    @Test
    public void controller_listeners_addOnce_remove_setReplaces_clear() {
        VideoAdController controller = new VideoAdController(context, slot);
        StartCounter a = new StartCounter();
        StartCounter b = new StartCounter();
        // Fires start through the slot's manager callback and drains the main looper, where the
        // controller passes it on to its listeners.
        Runnable start = () -> {
            manager.callbacks.get(slot).onAdStart();
            shadowOf(Looper.getMainLooper()).idle();
        };
        controller.addListener(a);
        controller.addListener(a);
        controller.addListener(b);
        start.run();
        controller.removeListener(b);
        start.run();
        controller.setListener(b);
        start.run();
        controller.clearListener();
        start.run();
        // a is added twice but heard once: first start a=1, b=1; after removing b, a=2;
        // setListener(b) replaces a, so b=2; after clearListener nobody hears.
        assertEquals(Arrays.asList(2, 2), Arrays.asList(a.starts, b.starts));
    }

    /**
     * Channel that records the delays scheduleRetry picks and the refresh calls, instead of
     * loading.
     */
    static class RetryRecorder extends AdChannel<AdDisplayer> {
        final List<Long> delays = new ArrayList<>();
        volatile int refreshes;

        RetryRecorder(Context context) {
            super(context, 1, "test");
        }

        protected void postDelayedLoad(long delay) { delays.add(delay); }
        public void prefetch() { }
        public void loadAd(Context context, PlacementConfig request) { }
        public void startLoad() { }
        public void refresh() { refreshes++; }
        public void release() { }
    }

    @Test
    public void refresh_requestsOfTwoSlotsQueuedTogether_refreshEachSlotOnce() {
        int one = nextSlot++;
        int other = nextSlot++;
        RetryRecorder first = new RetryRecorder(context);
        RetryRecorder second = new RetryRecorder(context);
        manager.channelLoaders.put(VideoAdManager.buildKey(one, "admobv"), first);
        manager.channelLoaders.put(VideoAdManager.buildKey(other, "admobv"), second);
        VideoAdController firstController = new VideoAdController(context, one);
        VideoAdController secondController = new VideoAdController(context, other);
        Semaphore gate = new Semaphore(0);
        // Blocks the refresh handler's thread so that all three load calls queue up before any is
        // handled.
        manager.refreshHandler.post(gate::acquireUninterruptibly);
        firstController.load();
        firstController.load();
        secondController.load();
        gate.release();
        // Waits until the second slot has refreshed and no message 11 is left queued; the first
        // slot, asked twice, refreshed once.
        AppHost.until(() -> second.refreshes == 1 && !manager.refreshHandler.hasMessages(11));
        assertEquals(1, first.refreshes);
    }

    @Test
    public void adChannel_retriesThreeTimesAfter20s_thenEvery20Minutes() {
        RetryRecorder channel = new RetryRecorder(context);
        for (int i = 0; i < 5; i++) {
            channel.scheduleRetry();
        }
        // 20 s for each of the first three retries, then 20 minutes for each retry after that.
        assertEquals(Arrays.asList(20000L, 20000L, 20000L, 1200000L, 1200000L), channel.delays);
    }

    @Test
    public void placementConfig_parsesForcedChannelsAndEvidence_defaultsWithoutConfig_andClearsBadData() throws Exception {
        // The placement value is a JSON string whose config is itself a JSON string, so it is
        // parsed in layers.
        AdConfig.load(new JSONObject("{video: {'5': {placement: '{\"sid\": 5, \"config\": "
                + "\"{admobv: {force: 1, connectEvi: all}, facebook: {connectEvi: wifi}}\"}'}}}"));
        PlacementConfig config = PlacementConfig.load(5);
        // force: 1 marks admobv as forced; facebook and unity are not forced.
        assertEquals(Arrays.asList(true, false, false), Arrays.asList(config.isForced("admobv"), config.isForced("facebook"), config.isForced("unity")));
        // connectEvi all gives false; wifi, or no entry at all as for unity, gives true.
        assertEquals(Arrays.asList(false, true, true),
                Arrays.asList(config.needsEvidence("admobv"), config.needsEvidence("facebook"), config.needsEvidence("unity")));
        PlacementConfig none = PlacementConfig.load(6);
        // A slot with no placement uses defaults, in which channels count as forced and needing
        // evidence.
        assertTrue(none.useDefault && none.isForced("unity") && none.needsEvidence("admobv"));

        // Unparseable placement data falls back to defaults and is cleared, so getPlacementConfig
        // then returns an empty string.
        AdConfig.load(new JSONObject("{video: {'5': {placement: 'not json'}}}"));
        assertTrue(PlacementConfig.load(5).useDefault);
        assertEquals("", AdConfig.getPlacementConfig(5));
    }

    @Test
    public void channelFactory_skipsUnknownAndUnsupportedNames_andFillsAdmobUnitIds() throws Exception {
        // Both an unknown name and facebook give null here.
        assertNull(ChannelFactory.createChannel(slot, "nope", context));
        assertNull(ChannelFactory.createChannel(slot, "facebook", context));
        AdConfig.load(new JSONObject("{video: {'" + slot + "': {admob: ['unit-a', 'unit-b']}}}"));
        // admobv takes its unit ids from the slot's admob list, in order.
        AdmobVideoProvider admob = (AdmobVideoProvider) ChannelFactory.createChannel(slot, "admobv", context);
        assertEquals(Arrays.asList("unit-a", "unit-b"), admob.pids);
        // Drops names it does not support and keeps the order and duplicates of the rest.
        assertEquals(Arrays.asList("admobv", "unity", "admobv"),
                ChannelFactory.filterSupported(Arrays.asList("admobv", "nope", "unity", "admobv")));
    }
}
