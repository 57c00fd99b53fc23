package com.bellaren.my;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the app as Android would (MainApp, then MainGame through create, start and resume) with
 * the Play billing stand-in as the device's billing service, runs it for some seconds of app time
 * and prints what the game logged and sent to the Unity side. Not a test: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        AppHost.installBilling();
        MainGame game = Robolectric.buildActivity(MainGame.class).setup().get();
        AppHost.runFor(Duration.ofSeconds(5));
        game.ShowAds("OnVideoReady", "8", "");
        AppHost.runFor(Duration.ofSeconds(1));
        System.out.println("Sent to the Unity side: " + UnityPlayer.messages);
    }
}
