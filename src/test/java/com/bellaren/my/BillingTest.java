/*
 * Runs MainGame's billing path end to end, with PlayBillingStandIn bound as the billing service.
 * It checks outcomes by counting log lines under the Billing and IabHelper tags and by looking at
 * the messages sent to Unity. Each test first clears UnityPlayer.messages, because that list is
 * static and would otherwise keep messages from earlier tests.
 */
package com.bellaren.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** In-app billing, driven through MainGame over the Play billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Product id that Payment buys and that the last test has the store own.
     */
    private static final String SKU = "com.gamebattleground.snakeline_revive";

    @Before
    public void clearMessages() {
        UnityPlayer.messages.clear();
    }

    private static MainGame startGame() {
        return Robolectric.buildActivity(MainGame.class).setup().get();
    }

    private static void awaitInventory() {
        // Waits until the inventory-done line has been logged exactly once, then runs one more
        // second so any work after the query can send its messages before the test checks them.
        AppHost.until(() -> AppHost.count("Billing", "库存查询完毕.") == 1);
        AppHost.runFor(Duration.ofSeconds(1));
    }

    @Test
    public void startUp_setsUpAndQueriesInventory_nothingOwnedSoUnityHearsNothing() {
        AppHost.installBilling();
        startGame();
        assertEquals(1, AppHost.count("Billing", "安装IAP 成功"));
        awaitInventory();
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void payment_isAnsweredUnpaid_soThePurchaseFails() {
        AppHost.installBilling();
        // The store answers the buy request with a non-zero code, so the purchase fails at launch
        // and nothing reaches Unity.
        startGame().Payment(SKU);
        assertEquals(1, AppHost.count("Billing", "购买失败.IabResult: Unable to buy item (response: 1)"));
        awaitInventory();
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void noBillingService_setupFails_andPaymentReportsFailureWithoutThrowing() {
        // No installBilling here, so binding finds no service and setup fails; Payment must then
        // log a failure instead of throwing.
        MainGame game = startGame();
        assertEquals(1, AppHost.count("Billing", "安装IAP出现错误"));
        game.Payment(SKU);
        assertEquals(1, AppHost.count("Billing", "购买失败.IabResult: Billing service is not connected."));
    }

    @Test
    public void ownedItem_signedByTheStore_isRefusedByTheAppsKey() {
        AppHost.installBilling().own(SKU);
        startGame();
        awaitInventory();
        // The owned purchase found by the inventory query fails verification, so Unity is never
        // told about it.
        assertEquals(1, AppHost.count("IabHelper", "Purchase signature verification FAILED"));
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
