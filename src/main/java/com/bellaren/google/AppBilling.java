/*
 * Wraps IabHelper to run in-app purchases and report them to Unity. SetUpBilling creates the
 * helper and starts setup; on success the inventory is queried, and any owned item from a fixed
 * list of three SKUs is consumed. Payment launches a purchase flow, and the host activity must
 * pass its results to onActivityResult. A finished purchase is consumed, and the consume listener
 * reports to Unity through Utils.CallUnity: the SKU on success, or a JSON error on failure.
 * OnDestroy nulls mHelper, and every listener checks for that and returns early.
 */
package com.bellaren.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bellaren.google.util.IabHelper;
import com.bellaren.google.util.IabResult;
import com.bellaren.google.util.Inventory;
import com.bellaren.google.util.Purchase;
import com.bellaren.my.ConstValue;
import com.bellaren.my.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppBilling
{
	final String TAG = "Billing";
	final String base64EncodedPublicKey ="YOUR_BASE64_ENCODED_PUBLIC_KEY";
	IabHelper mHelper;
	Context mContext;
	
	//查询库存回调
	IabHelper.QueryInventoryFinishedListener
	mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener(){
		// Runs after setup succeeds and the inventory query completes. Each owned SKU that passes
		// verifyDeveloperPayload is consumed asynchronously, so all three are treated as
		// consumables that can be bought again.
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			Log.d(TAG, "查询库存完毕.");	
			// The helper is nulled by OnDestroy, so callbacks that arrive after disposal stop
			// here.
			if (mHelper == null)return ;
			if (result.isFailure())
			{
				Log.d(TAG, "无法查询库存: " + result);
				return ;
			}
			Log.d(TAG, "库存查询完毕.");
			//消耗无限次物品
			itemList=new ArrayList<String>();
			itemList.add("com.gamebattleground.snakeline_noads");
			itemList.add("com.gamebattleground.snakeline_revive");
			itemList.add("com.gamebattleground.snakeline_magnet");
			for (int i=0;i<itemList.size();i++)
			{
				Purchase gasPurchase=inventory.getPurchase(itemList.get(i));
				if (gasPurchase != null && verifyDeveloperPayload(gasPurchase))
				{
					mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
				}
			}
		}
	};	
	ArrayList<String> itemList;
	
	//消耗结果回调
	IabHelper.OnConsumeFinishedListener
	mConsumeFinishedListener=new IabHelper.OnConsumeFinishedListener()
	{
		// This is the last step of every purchase. On success the SKU is sent under
		// PaymentSuccess. On failure a JSON string with eCode and msg is sent under PaymentFail.
		public void onConsumeFinished(Purchase purchase,IabResult result)
		{
			if (mHelper == null)
				return ;
			JSONObject resObj=new JSONObject();
			 if (result.isSuccess()) 
			 {
				try {
					resObj.put("Payload", purchase.getDeveloperPayload());
					resObj.put("item",purchase.getSku());
					resObj.put("OrginalJson",new JSONObject(purchase.getOriginalJson()));
					String sigLen=""+purchase.getSignature().toString().length();
					if (purchase.getSignature().toString().length()<100)
					{
						sigLen="0"+sigLen;
					}
					if (purchase.getSignature().toString().length()<10)
					{
						sigLen="0"+sigLen;
					}
					sigLen+=purchase.getSignature().toString()+resObj.toString();
					String item=purchase.getSku();
					Log.d(TAG,"购买成功，物品ID为 = "+item);
					Utils.CallUnity(ConstValue.UNITY_CALLBACK_PAYMENT_SUCCESS,item);
				} catch (Exception e) {e.printStackTrace();} 
			 }else
			 {
				//消耗失败
				Log.d(TAG,"购买失败.");
				try { resObj.put("eCode",result.getResponse());resObj.put("msg",result.getMessage()); } catch (Exception e) {e.printStackTrace();}					
				Utils.CallUnity(ConstValue.UNITY_CALLBACK_PAYMENT_FAIL,resObj.toString());
			 }	 
		}
	};
	
	//购买结果回调
	IabHelper.OnIabPurchaseFinishedListener
	mPurchaseFinishedListener=new IabHelper.OnIabPurchaseFinishedListener()
	{
		// IabHelper calls this through handleActivityResult once the purchase flow ends. Failures
		// are only logged here. A purchase that passes is consumed, and only the consume listener
		// reports to Unity.
		public void onIabPurchaseFinished(IabResult result,Purchase purchase)
		{
			if (mHelper == null) return ;
			if (result.isFailure())
			{
				Log.d(TAG,"购买失败."+result);
				return ;
			}
			if (!verifyDeveloperPayload(purchase))
			{
				Log.d(TAG,"购买错误 验证失败。");
				return;
			}
			Log.d(TAG,"购买成功."+result);
			//消耗
			mHelper.consumeAsync(purchase,mConsumeFinishedListener);
		}
	};
	
	//初始化支付
	public void SetUpBilling(final Context context)
	{
		mContext=context;
		//合成基本数据
		Log.d(TAG,"创建 IAB helper.");
		// Must run before Payment, because Payment dereferences mHelper without checking it.
		mHelper = new IabHelper(mContext, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		//载入
		Log.d(TAG,"开始安装购买");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		{
			public void onIabSetupFinished(IabResult result)
			{
				Log.d(TAG,"安装IAP完毕");
				//信息
				if (!result.isSuccess())
				{
					Log.d(TAG,"安装IAP出现错误: " + result);
					return;
				}
				if (mHelper == null)return ;
				
				Log.d(TAG,"安装IAP 成功");
				//查询拥有物品
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	//捕获交易活动
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns true only when IabHelper handled the result as its purchase flow. MainGame
		// forwards every activity result here.
		if (mHelper == null) return false;
		if (mHelper.handleActivityResult(requestCode,resultCode,data))
		{
			return true;
		}
		return false;
	}

	//验证开发载荷的回调信息
	boolean verifyDeveloperPayload(Purchase p)
	{
		String payloadOrg=p.getDeveloperPayload();
		//载荷未校验，始终通过
		return true;
	}	

	//购买开始
	public void Payment(String sku,String payload)
	{	
		//终结异步
		if (mHelper != null)
		{
			// Clears the helper's in-progress flag, so a stuck earlier async call does not block a
			// new purchase flow.
			mHelper.flagEndAsync();
		}
		// A null payload becomes empty, and a null sku becomes the string "null" through
		// concatenation.
		if (payload==null) { payload="";}
		String itemId=""+sku;
		Log.d(TAG,"购买道具."+sku+"|"+itemId);
		//启动 购买流程
		mHelper.launchPurchaseFlow( (Activity)mContext,itemId,RC_REQUEST,mPurchaseFinishedListener,payload);
	}
	
	//销毁
	public void OnDestroy()
	{
		if (mHelper != null)mHelper.dispose();
		// Setting the field to null is the signal that the listeners' null checks look for.
		mHelper = null;
	}
	
	/**
	 * Request code passed to launchPurchaseFlow to tag the purchase activity's result.
	 */
	static final int RC_REQUEST = 10001;
}
