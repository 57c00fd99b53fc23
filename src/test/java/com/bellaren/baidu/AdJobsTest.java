/*
 * Robolectric tests that start MainGame and drive its ad jobs with ShowAds calls, as the Unity
 * scene would. Time moves only through AppHost.runFor or AppHost.until, and results are read from
 * what reached Unity in UnityPlayer.messages, from ADBaidu's static flags, or from AppHost.count
 * of log lines under a given tag. The exit panel tests open the back-key popup and inspect its
 * views. Each test starts from a cleared message list and a fresh activity.
 */
package com.bellaren.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellaren.my.AppHost;
import com.bellaren.my.MainGame;
import com.dianxinos.common.toolbox.R;
import com.duapps.ad.games.MoreGamesActivity;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/** The ad jobs, driven through MainGame as the Unity scene calls them. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private ActivityController<MainGame> controller;
    private MainGame game;

    @Before
    public void startGame() {
        // The list is static, so messages from an earlier test would otherwise linger.
        UnityPlayer.messages.clear();
        // Installed before the activity is built, so it is in place when setup runs the create and
        // resume steps.
        AppHost.installBilling();
        controller = Robolectric.buildActivity(MainGame.class).setup();
        game = controller.get();
    }

    @After
    public void letAdsEnd() {
        // Runs 20 more seconds after each test so ads still pending can finish.
        AppHost.runFor(Duration.ofSeconds(20));
    }

    private static void runFor(long millis) {
        AppHost.runFor(Duration.ofMillis(millis));
    }

    private void showAds(String func, String value, String reportType) {
        game.ShowAds(func, value, reportType);
        // Idles the main looper so work posted by ShowAds has run before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitMessage(String message) {
        // Messages reach Unity prefixed with "AndroidManager.".
        AppHost.until(() -> UnityPlayer.messages.contains("AndroidManager." + message));
    }

    @Test
    public void startUp_receivesInterstitialAndMakesVideoPlayable() {
        // Three seconds let the startup loads finish before the flags are read.
        runFor(3000);
        assertTrue(ADBaidu.mInterstitialAdIsReady);
        showAds("OnReady", "8", "");
        awaitMessage("OnReady(true)");
    }

    @Test
    public void rewardedVideo_watchedToTheEnd_answersTrueAndLoadsTheNext() {
        runFor(3000);
        // Counted before the show, so the later check sees only loads made after it.
        int loads = AppHost.count("AdMob", "load ");
        showAds("OnVideo", "7", "");
        runFor(1000);
        assertTrue(ADBaidu.isWatch);
        // With the 1000 ms before, 19 seconds cover the whole video; exactly one true reply must
        // have arrived.
        runFor(18000);
        assertEquals(Arrays.asList("AndroidManager.OnVideo(true)"), UnityPlayer.messages);
        assertFalse(ADBaidu.isWatch);
        assertTrue(AppHost.count("AdMob", "load ") > loads);
        showAds("OnReady", "8", "");
        awaitMessage("OnReady(true)");
    }

    @Test
    public void rewardedVideo_closedBeforeTheEnd_answersFalse() {
        runFor(3000);
        showAds("OnVideo", "7", "");
        runFor(1000);
        // Closing the video before its end must answer false and never true.
        MobileAds.getRewardedVideoAdInstance(game).close();
        awaitMessage("OnVideo(false)");
        assertFalse(UnityPlayer.messages.contains("AndroidManager.OnVideo(true)"));
    }

    @Test
    public void videoReady_answersFalseWhileNoneIsPlayable_andReloadsAtMostEvery3s() {
        runFor(4000);
        showAds("OnVideo", "7", "");
        runFor(100);
        int reloads = AppHost.count("DuAd", "start to load");
        showAds("a", "8", "");
        showAds("b", "8", "");
        awaitMessage("a(false)");
        awaitMessage("b(false)");
        // Two checks within 3 seconds cause only one new load.
        assertEquals(reloads + 1, AppHost.count("DuAd", "start to load"));
        runFor(3100);
        showAds("c", "8", "");
        awaitMessage("c(false)");
        // After 3100 ms the next check may load again, so the count rises to reloads + 2.
        assertEquals(reloads + 2, AppHost.count("DuAd", "start to load"));
    }

    @Test
    public void interstitial_2And6_showWhenReadyAndLoadTheNext() {
        runFor(2000);
        showAds("", "2", "");
        runFor(2000);
        assertEquals(1, AppHost.count("DuInterstitial", "show "));
        assertTrue(ADBaidu.mInterstitialAdIsReady);
        showAds("", "6", "");
        runFor(2000);
        assertEquals(2, AppHost.count("DuInterstitial", "show "));
        assertTrue(ADBaidu.mInterstitialAdIsReady);
    }

    @Test
    public void resume_showsInterstitialOnlyAfterMoreThan10sAway_andNotDuringAnAd() {
        runFor(2000);
        controller.pause();
        runFor(5000);
        controller.resume();
        // Five seconds away is too short, so no interstitial is shown.
        assertEquals(0, AppHost.count("DuInterstitial", "show "));
        controller.pause();
        runFor(11000);
        controller.resume();
        // Eleven seconds away is more than 10, so one is shown.
        assertEquals(1, AppHost.count("DuInterstitial", "show "));
        runFor(2000);
        showAds("OnVideo", "7", "");
        runFor(1000);
        controller.pause();
        runFor(11000);
        controller.resume();
        // Away again for 11 seconds, but while the video plays, so the count stays 1.
        assertEquals(1, AppHost.count("DuInterstitial", "show "));
    }

    @Test
    public void replies_17False_19True_18SetsNoAdsOnlyForTrue() {
        showAds("f", "17", "");
        showAds("t", "19", "");
        // Code 17 replies false and 19 true, in call order.
        assertEquals(Arrays.asList("AndroidManager.f(false)", "AndroidManager.t(true)"), UnityPlayer.messages);
        showAds("", "18", "true");
        assertTrue(ADBaidu.isNoAds);
        showAds("", "18", "TRUE");
        // "TRUE" clears the flag, so only the exact lowercase "true" sets it.
        assertFalse(ADBaidu.isNoAds);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private View pressBackForExitPanel() {
        // Pressing back opens the exit panel as a popup window.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PopupWindow dialog = latestPopup();
        assertTrue(dialog.isShowing());
        return dialog.getContentView();
    }

    private ImageView exitPanelCoverOnceLoaded() {
        runFor(2000);
        View panel = pressBackForExitPanel();
        ImageView cover = panel.findViewById(R.id.image);
        // Waits until the cover image has a drawable, which shows the ad's image arrived.
        AppHost.until(() -> cover.getDrawable() != null);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.media_layout).getVisibility());
        // The test ad's title ends with the exit slot id.
        assertEquals("Test ad " + BaiduAdsApp.SID_EXIT, ((TextView) panel.findViewById(R.id.ad_title)).getText().toString());
        return cover;
    }

    @Test
    public void exitPanel_withAd_showsTitleAndCover_andExitQuits() {
        ImageView cover = exitPanelCoverOnceLoaded();
        int screenWidth = game.getResources().getDisplayMetrics().widthPixels;
        // In portrait the cover is square at 0.68 of the screen width; a width of 320 gives (int)
        // 217.6 = 217.
        assertEquals((int) (screenWidth * 0.68), cover.getLayoutParams().width);
        assertEquals((int) (screenWidth * 0.68), cover.getLayoutParams().height);
        latestPopup().getContentView().findViewById(R.id.exit).performClick();
        assertFalse(latestPopup().isShowing());
        assertTrue(game.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void exitPanel_inLandscape_sizesASquareCoverToTheWidthOver3point6() {
        ImageView cover = exitPanelCoverOnceLoaded();
        int screenWidth = game.getResources().getDisplayMetrics().widthPixels;
        // In landscape the cover width is the screen width over 3.6; a width of 480 gives (int)
        // 133.3 = 133.
        assertEquals((int) (screenWidth / 3.6f), cover.getLayoutParams().width);
    }

    @Test
    public void exitPanel_destroyedWhileTheCoverLoads_letsTheCoverArriveWithoutACrash() {
        runFor(2000);
        pressBackForExitPanel();
        // Destroying the exit ad while its cover still loads must dismiss the popup and let the
        // late image arrive without a crash.
        ADBaidu.instance.mExitSceneAd.destroy();
        runFor(1000);
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void exitPanel_withoutAd_hidesMedia_andCancelOrCloseOnlyDismiss() {
        // Opened before any time passes, so no ad has loaded and the media layout is gone.
        View panel = pressBackForExitPanel();
        assertEquals(View.GONE, panel.findViewById(R.id.media_layout).getVisibility());
        panel.findViewById(R.id.cancel).performClick();
        assertFalse(latestPopup().isShowing());
        pressBackForExitPanel().findViewById(R.id.exit_close).performClick();
        assertFalse(latestPopup().isShowing());
        // Cancel and close only dismiss the panel; the game keeps running.
        assertFalse(game.isFinishing());
    }

    @Test
    public void notificationAd_viewedMakesCheckNotifyReceiveTrueOnce() {
        assertTrue(game.CheckNotifyReceive());
        // The first check answers true, the second false.
        assertFalse(game.CheckNotifyReceive());
    }

    @Test
    public void checkPoint_handsTheEventToAnalytics() {
        game.CheckPoint("3", "level", "boss", "7");
        // The four arguments are logged under the IPLLib tag as JSON with the fields type, source,
        // remark and number, in that order.
        assertEquals(1, AppHost.count("IPLLib", "{\"type\":\"3\",\"source\":\"level\",\"remark\":\"boss\",\"number\":\"7\"}"));
    }

    @Test
    public void enterMoreGame_opensTheMoreGamesScreen() {
        MainGame.GetInstance().enterMoreGame();
        // The next started activity must be MoreGamesActivity.
        assertEquals(MoreGamesActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
