package com.bellaren.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run: installs the Play billing stand-in as the device's billing service,
 * and runs the app's loopers while its background threads work.
 */
public final class AppHost {
    /**
     * Returns the store so a test can give it owned items before the app starts.
     */
    public static PlayBillingStandIn installBilling() {
        return installBilling(new PlayBillingStandIn());
    }

    /** Makes the service answer the billing service's bind intent, as the Play Store's would. */
    public static <T extends IBinder> T installBilling(T service) {
        Application app = RuntimeEnvironment.getApplication();
        // Both registrations below are needed. The package manager must resolve this action and
        // package, and bindService must hand back the binder for it.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), service);
        return service;
    }

    /** Runs the main looper for this much app time, letting background threads answer in between. */
    public static void runFor(Duration appTime) {
        // Runs in 100 ms steps, so a length that is not a multiple of 100 is rounded up: 250 ms
        // runs 300 ms.
        for (long ms = 0; ms < appTime.toMillis(); ms += 100) {
            step(100);
        }
    }

    /** Runs the main looper, without moving the clock, until the condition holds (or fails after 10 s). */
    public static void until(BooleanSupplier condition) {
        // Each step sleeps 10 ms, so 1000 steps bound the wait to about 10 s of real time. The
        // clock never moves.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            step(0);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    private static void step(long ms) {
        // The clock moves first so due delayed messages run. The sleep lets other threads post
        // their answers, and the last idle runs what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many lines logged under the tag contain the text. */
    public static int count(String tag, String text) {
        // Counts lines, not occurrences: a line holding the text twice counts once.
        return (int) ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }
}
