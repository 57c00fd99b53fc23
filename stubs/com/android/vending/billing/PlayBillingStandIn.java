/*
 * Stand-in for the Play Store's billing service. It answers unpaid: every buy request is refused
 * as cancelled by the user, and nothing is owned. Only a test's own call to own(sku) makes an item
 * owned; its purchase data is then signed with this stand-in's own key, as the store signs with
 * its own.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Map<String, String> ownedByToken = new LinkedHashMap<>();
    private KeyPair keys;

    /** Only a test's own call: the item is owned from now on, until it is consumed. */
    public synchronized void own(String sku) {
        ownedByToken.put(UUID.randomUUID().toString(), sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        // Always USER_CANCELED with no BUY_INTENT here; the Play Store returns a BUY_INTENT for a
        // buyable item.
        bundle.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        try {
            // Type and continuationToken are ignored here, unlike the store, which filters by type
            // and pages results.
            for (Map.Entry<String, String> owned : ownedByToken.entrySet()) {
                String json = new JSONObject().put("packageName", packageName).put("productId", owned.getValue())
                        .put("purchaseState", 0).put("purchaseToken", owned.getKey()).toString();
                skus.add(owned.getValue());
                data.add(json);
                signatures.add(sign(json));
            }
        } catch (Exception e) {
            bundle.putInt("RESPONSE_CODE", RESULT_ERROR);
            return bundle;
        }
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ownedByToken.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    private String sign(String data) throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
