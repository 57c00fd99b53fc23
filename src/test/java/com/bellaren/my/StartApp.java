package com.bellaren.my;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as Android would (MainApp, then MainGame through create, start and resume) with
 * the Play billing stand-in as the device's billing service, runs it for some seconds of app time
 * and prints what the game logged and sent to the Unity side. Not a test; run it with
 *     mvn -q test -Dtest=StartApp -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppHost.installBilling();
        // setup() runs create, start and resume.
        Robolectric.buildActivity(MainGame.class).setup();
        // Five seconds of app time give setup and the inventory query time to answer before the
        // messages are printed.
        AppHost.runFor(Duration.ofSeconds(5));
        System.out.println("Sent to the Unity side: " + UnityPlayer.messages);
    }
}
