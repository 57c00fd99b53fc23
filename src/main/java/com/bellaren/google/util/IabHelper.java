/*
 * Binds the Play billing service, then runs purchases, inventory queries and consumes through it.
 * Every operation needs mService, which only a setup that passes the billing check sets, and falls
 * back to notConnected() while it is null. Purchase, inventory and consume each hold a single
 * in-progress flag through flagStartAsync and flagEndAsync, so a second operation started before
 * the first ends throws IllegalStateException. The purchase flow finishes in handleActivityResult,
 * which the host activity must call from its own result callback. Inventory and consume run on a
 * new thread and post their result through mHandler.
 */
package com.bellaren.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play billing service (version 3): binds it, buys, lists what is owned and consumes
 * it. Every purchase is checked against the app's public key before it counts. Results reach the
 * listeners on the main thread.
 */
public class IabHelper
{
	/**
	 * Codes 0 and 3 come from the billing service; the negative codes are set only by this class,
	 * for failures the service never reported.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	static final String TAG = "IabHelper";
	static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Always the application context, taken in the constructor, so binding and package lookups do
	 * not hold the caller's activity.
	 */
	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog = false;
	/**
	 * Non-null only between a setup that passed isBillingSupported and a disconnect or dispose;
	 * each operation copies it into a local once.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Together with mAsyncOperation, the one-at-a-time guard: set by flagStartAsync, cleared by
	 * flagEndAsync, and named in the exception message when a second start is refused.
	 */
	boolean mAsyncInProgress = false;
	String mAsyncOperation = "";
	/**
	 * Together with mPurchaseListener, holds the pending purchase between launchPurchaseFlow and
	 * handleActivityResult; a result with another request code is ignored.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;
	/**
	 * Bound to the main looper, so results posted by the worker threads run on the main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	//绑定结算服务，确认它支持应用内购买
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		logDebug("Starting in-app billing setup.");
		ServiceConnection conn = new ServiceConnection()
		{
			public void onServiceDisconnected(ComponentName name)
			{
				// After a disconnect later calls report notConnected() until startSetup binds
				// again.
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				try
				{
					// Asks for API version 3 with the inapp type; only a response of 0 stores the
					// service, any other code goes to the listener as is.
					int response = service.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response == BILLING_RESPONSE_RESULT_OK)
					{
						mService = service;
						listener.onIabSetupFinished(new IabResult(response, "Setup successful."));
					}
					else
					{
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
					}
				}
				catch (RemoteException e)
				{
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
				}
			}
		};
		// The explicit package limits the bind to the Play Store's service; queryIntentServices
		// checks that it exists before binding.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		// When the bind succeeds the listener is called later, from onServiceConnected; only a
		// missing service or a failed bind answers here, with code 3.
		if (services != null && !services.isEmpty() && mContext.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE))
		{
			mServiceConn = conn;
		}
		else
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose()
	{
		logDebug("Disposing.");
		// Unbinds only when startSetup bound, so dispose without setup does not throw.
		if (mServiceConn != null)
		{
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		// A local copy, so a disconnect that nulls mService during the call cannot null it
		// mid-use.
		IInAppBillingService service = mService;
		if (service == null)
		{
			listener.onIabPurchaseFinished(notConnected(), null);
			return;
		}
		// Outside the try, so the IllegalStateException from a busy helper reaches the caller and
		// no listener is called.
		flagStartAsync("launchPurchaseFlow");
		try
		{
			logDebug("Constructing buy intent for " + sku);
			Bundle buyIntentBundle = service.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// A bundle without RESPONSE_CODE counts as 0.
			int response = buyIntentBundle.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The async flag stays set on this path; only handleActivityResult clears it once the
			// buy screen returns.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
		catch (RemoteException e)
		{
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	//处理购买界面的返回结果；不是本次购买的请求返回false
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning false leaves the flag and the pending listener untouched, for a later matching
		// result.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback, so a repeated result with the same code is not delivered
		// twice.
		mPurchaseListener = null;
		flagEndAsync();
		if (data == null)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE extra counts as 0, so resultCode decides alone.
		int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK)
		{
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (purchaseData == null || dataSignature == null)
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			try
			{
				// Parsed before the check, so a signature failure still hands the parsed purchase
				// to the listener; bad JSON goes to the catch with a null purchase.
				Purchase purchase = new Purchase(purchaseData, dataSignature);
				if (!verifyPurchase(purchaseData, dataSignature))
				{
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
					return true;
				}
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			}
			catch (JSONException e)
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		else if (resultCode == Activity.RESULT_OK)
		{
			// The screen returned OK but the service reported an error, so that code is passed on.
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
		else
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		final IInAppBillingService service = mService;
		if (service == null)
		{
			listener.onQueryInventoryFinished(notConnected(), null);
			return;
		}
		// Set before the thread starts, so a second operation is refused while this one runs.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable()
		{
			public void run()
			{
				final Inventory inv = new Inventory();
				IabResult result;
				try
				{
					// Fills inv page by page; inv reaches the listener only when the whole query
					// returns 0, else null.
					int response = queryPurchases(service, inv);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory (querying owned items).");
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				}
				catch (JSONException e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable()
				{
					public void run()
					{
						// The flag is cleared before the listener runs, so the listener can start
						// the next operation.
						flagEndAsync();
						listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inv : null);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		final IInAppBillingService service = mService;
		if (service == null)
		{
			listener.onConsumeFinished(purchase, notConnected());
			return;
		}
		flagStartAsync("consume");
		new Thread(new Runnable()
		{
			public void run()
			{
				IabResult result;
				String token = purchase.getToken();
				// A null or empty token fails with MISSING_TOKEN without calling the service.
				if (TextUtils.isEmpty(token))
				{
					result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
				}
				else
				{
					try
					{
						int response = service.consumePurchase(3, mContext.getPackageName(), token);
						result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
					}
					catch (RemoteException e)
					{
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase.getSku());
					}
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable()
				{
					public void run()
					{
						flagEndAsync();
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	//查询拥有的物品；签名校验不通过的购买不计入库存
	int queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException
	{
		// Starts with no continuation token, which asks for the first page of owned items.
		String continueToken = null;
		do
		{
			Bundle owned = service.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = owned.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			// Returns on the first failing page; entries from earlier pages stay in inv, which
			// queryInventoryAsync then discards.
			if (response != BILLING_RESPONSE_RESULT_OK) return response;
			ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Entry i of the data list is paired with entry i of the signature list.
			if (purchaseDataList == null || signatureList == null) return IABHELPER_BAD_RESPONSE;
			for (int i = 0; i < purchaseDataList.size(); i++)
			{
				// A purchase that fails the check is logged and skipped; the loop goes on with the
				// rest.
				if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i)))
				{
					inv.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
				}
				else
				{
					Log.w(TAG, "Purchase signature verification FAILED: " + purchaseDataList.get(i));
				}
			}
			// A missing or empty continuation token ends the loop.
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	//用应用的公钥校验购买数据的签名
	boolean verifyPurchase(String signedData, String signature)
	{
		try
		{
			// The key is decoded on every call; any exception here or below, from a bad key, bad
			// base64 or a wrong signature, yields false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Log.w(TAG, "Signature verification failed: " + e);
			return false;
		}
	}

	void flagStartAsync(String operation)
	{
		// Throws instead of queueing.
		if (mAsyncInProgress) throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	public void flagEndAsync()
	{
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	/**
	 * Uses code 3, the same code as billing unavailable, so callers handle both alike.
	 */
	IabResult notConnected()
	{
		return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not connected.");
	}

	void logDebug(String msg)
	{
		if (mDebugLog) Log.d(TAG, msg);
	}
}
