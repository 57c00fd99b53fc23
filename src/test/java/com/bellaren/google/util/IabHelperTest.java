/*
 * Tests the in-app billing helper against a binder service whose int and Bundle answers each test
 * sets through plain fields. setUp binds a fresh Service as the billing service, builds the helper
 * and a started activity, and gives the buy bundle a pending intent so that launchPurchaseFlow can
 * start. The helpers setUpHelper, purchaseResult and inventoryResult each run one helper call to
 * its end and take its IabResult out of the shared results list. Setup has to run before purchases
 * or inventory queries, and tests that skip it or undo it check the not-connected message instead.
 */
package com.bellaren.google.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayBillingStandIn;
import com.bellaren.my.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The billing helper's own branches, against a billing service whose answers each test sets. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    /**
     * Request code passed to launchPurchaseFlow; handleActivityResult claims only results that
     * carry it, as the REQUEST + 1 check shows.
     */
    private static final int REQUEST = 10001;

    /**
     * Each method returns the field set for it and ignores its arguments, so a test changes one
     * answer by assigning that field before the helper asks.
     */
    static class Service extends IInAppBillingService.Stub {
        /**
         * Answer to isBillingSupported: 0 lets setup succeed, and any other value becomes the
         * setup result's response code.
         */
        int supported = 0;
        /**
         * Answer to getPurchases: a bare response code with no purchase lists, which the helper
         * rejects as a bad response even at code 0.
         */
        Bundle purchases = response(0);
        /**
         * Answer to getBuyIntent; setUp adds BUY_INTENT to this same Bundle so that a purchase
         * flow can launch.
         */
        Bundle buy = response(0);

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return supported;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            return buy;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            return purchases;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String token) {
            return 0;
        }
    }

    /**
     * Collects each IabResult in callback order; the helpers remove what they read, so later
     * checks start from the remaining entries.
     */
    private final List<IabResult> results = new ArrayList<>();
    /**
     * Purchases passed to purchase callbacks, including one that arrives with a verification
     * failure.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    private Service service;
    private IabHelper helper;
    private Activity activity;

    /**
     * Builds a Bundle that carries only RESPONSE_CODE, the key the helper reads from the service's
     * answers.
     */
    static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Before
    public void setUp() {
        // A new Service for each test, so field changes made in one test never reach another.
        service = AppHost.installBilling(new Service());
        helper = new IabHelper(RuntimeEnvironment.getApplication(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // getBuyIntent returns this very Bundle, so adding the intent here changes its answer;
        // newer Android levels require a mutability flag on a PendingIntent.
        service.buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
    }

    private IabResult setUpHelper() {
        // Binding is asynchronous, so idling the main looper delivers the connection and the setup
        // callback before results is read.
        helper.startSetup(results::add);
        shadowOf(Looper.getMainLooper()).idle();
        return results.remove(0);
    }

    private IabResult purchaseResult(int resultCode, Intent data) {
        // Launches the flow and then feeds an activity result straight back, as the system would
        // after the buy screen; the listener keeps both the result and the purchase.
        helper.launchPurchaseFlow(activity, "sku", REQUEST, (r, p) -> { results.add(r); purchases.add(p); }, "");
        assertTrue(helper.handleActivityResult(REQUEST, resultCode, data));
        return results.remove(results.size() - 1);
    }

    private IabResult inventoryResult() {
        // The query answers from a background thread, so AppHost.until steps the main looper until
        // the callback lands.
        helper.queryInventoryAsync((r, inv) -> results.add(r));
        AppHost.until(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void setup_unsupportedBilling_failsWithTheServiceCode_andLeavesTheServiceUnused() {
        // A non-zero answer makes setup fail with that code and leaves no connected service, so
        // the later launch reports not connected.
        service.supported = 3;
        assertEquals(3, setUpHelper().getResponse());
        helper.launchPurchaseFlow(activity, "sku", REQUEST, (r, p) -> results.add(r), "");
        assertTrue(results.get(0).getMessage().startsWith("Billing service is not connected."));
    }

    @Test
    public void queryInventory_passesServiceErrors_andRefusesResponsesWithoutLists() {
        assertTrue(setUpHelper().isSuccess());
        service.purchases = response(6);
        // A service error code passes through unchanged as the result's response.
        assertEquals(6, inventoryResult().getResponse());
        service.purchases = response(0);
        // Code 0 without the INAPP lists gives the helper's own bad-response code rather than an
        // empty inventory.
        assertEquals(IabHelper.IABHELPER_BAD_RESPONSE, inventoryResult().getResponse());
    }

    @Test
    public void purchaseResult_answersOnlyItsRequest_andSortsOutCancelErrorAndForeignSignature() {
        setUpHelper();
        // No launch has happened yet, so the helper declines even the right request code.
        assertFalse(helper.handleActivityResult(REQUEST, Activity.RESULT_OK, new Intent()));
        helper.launchPurchaseFlow(activity, "sku", REQUEST, (r, p) -> results.add(r), "");
        // A wrong request code is declined and reports nothing, so the cancelled result below is
        // the first entry in results.
        assertFalse(helper.handleActivityResult(REQUEST + 1, Activity.RESULT_OK, new Intent()));
        assertTrue(helper.handleActivityResult(REQUEST, Activity.RESULT_CANCELED, new Intent()));
        assertEquals(IabHelper.IABHELPER_USER_CANCELLED, results.remove(0).getResponse());

        // RESULT_OK with a non-zero RESPONSE_CODE extra reports that code, not success.
        assertEquals(7, purchaseResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7)).getResponse());

        PlayBillingStandIn store = new PlayBillingStandIn();
        store.own("sku");
        Bundle owned = store.getPurchases(3, activity.getPackageName(), "inapp", null);
        // Real purchase data and signature, taken from the lists that PlayBillingStandIn returns
        // for an owned sku.
        Intent paid = new Intent().putExtra("INAPP_PURCHASE_DATA", owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0))
                .putExtra("INAPP_DATA_SIGNATURE", owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(0));
        // The signature does not verify against the key the helper was built with.
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, purchaseResult(Activity.RESULT_OK, paid).getResponse());
        // The purchase data is parsed before verification fails, so the callback still gets a
        // Purchase whose sku reads back.
        assertEquals("sku", purchases.get(purchases.size() - 1).getSku());
    }

    @Test
    public void afterDispose_callsReportNotConnected_andNoResultIsTaken() {
        setUpHelper();
        helper.launchPurchaseFlow(activity, "sku", REQUEST, (r, p) -> results.add(r), "");
        // After dispose the pending purchase is no longer claimed, and later calls report not
        // connected.
        helper.dispose();
        assertFalse(helper.handleActivityResult(REQUEST, Activity.RESULT_OK, new Intent()));
        // The listener also checks that the not-connected result arrives without an inventory.
        helper.queryInventoryAsync((r, inv) -> { results.add(r); assertNull(inv); });
        assertTrue(results.get(0).getMessage().startsWith("Billing service is not connected."));
    }
}
