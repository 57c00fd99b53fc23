/*
 * Unity host activity that wires platform services for the game. onCreate initialises Utils with
 * the Unity player, then sets up AppBilling and the Baidu ads helper; lifecycle calls and activity
 * results are forwarded to them. Its public methods take strings and handle payments, ads,
 * analytics checkpoints, the one-shot notify flag and the daily push text. The push text goes into
 * the "lock" preferences, where AlarmReceiver reads it.
 */
package com.bellaren.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.duapps.ad.games.MoreGamesActivity;
import com.bellaren.baidu.BaiduAdsApp;
import com.bellaren.google.AppBilling;
import com.unity3d.player.UnityPlayerActivity;

public class MainGame extends UnityPlayerActivity
{
	static MainGame _instance;
	AppBilling mAppBilling;
	BaiduAdsApp mBaiduAdsApp;
	public static MainGame GetInstance()
	{
		if (_instance==null)
		{
			_instance=new MainGame();
		}
		return _instance;
	}

	Context mContext;
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// Stores the running activity so GetInstance can return it.
		_instance=this;
		mContext=this;
		//总工具
		Utils.Init(mUnityPlayer);
		mAppBilling=new AppBilling();
		mAppBilling.SetUpBilling(mContext);
		System.out.println("初始化AppBilling");
		
		mBaiduAdsApp=BaiduAdsApp.GetInstance();
		mBaiduAdsApp.Init(mContext);
		System.out.println("Baidu初始化AppBilling");
	}
	
	public void CheckPoint(String order,String group,String contentName,String contentValue)
	{
		if (mBaiduAdsApp!=null)
		{
			mBaiduAdsApp.CheckPoint(order,group,contentName,contentValue);
		}
	}
	
	public void ShowAds(String type,String value,String logName)
	{
		System.out.println("展示广告 -"+type+" - "+value);
		if (mBaiduAdsApp!=null)
		{
			// value must parse as an int, or Integer.parseInt throws NumberFormatException.
			mBaiduAdsApp.ShowAds(type,Integer.parseInt(value),logName);
		}
	}
	
	public boolean CheckNotifyReceive()
	{
		return NotificationReceiver.LoadNotify(mContext);
	}
	
	public void Payment(String sku)
	{
		if (mAppBilling!=null)
		{
			// Every purchase is sent with an empty developer payload.
			String priceMicro="";
			mAppBilling.Payment(sku,priceMicro);
		}
	}
	
	public void GetPushText(String pushMessage)
	{
		// The text is saved under "Push" in "lock" for AlarmReceiver, then the 19:00:00 alarm is
		// re-armed so the next reminder shows it.
		SetString(pushMessage,"Push");
		AlarmLogic mAlarm=new AlarmLogic();
		mAlarm.SetAlarm(mContext, 19, 0, 0);
		
		GetString("Push");
		
		System.out.println("Push消息成功"+pushMessage);
	}
	
	public void SetString(String Command,String keyText)
	{
		// Mode 0 is private to the app, and commit writes synchronously before returning.
		SharedPreferences settings = mContext.getSharedPreferences("lock", 0);   
        SharedPreferences.Editor dit = settings.edit();   
        dit.putString(keyText,Command);   
        dit.commit();
	}
	
	public String GetString(String keyText)
	{
		SharedPreferences settings = getSharedPreferences("lock", 0);   
        String Command = settings.getString(keyText,"");   
        
        System.out.println("重新接受消息"+Command);
        
        return Command;
        
	}

	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		if (mBaiduAdsApp!=null)mBaiduAdsApp.OnPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if (mBaiduAdsApp!=null)mBaiduAdsApp.OnResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mAppBilling!=null)mAppBilling.OnDestroy();
		if (mBaiduAdsApp!=null)mBaiduAdsApp.OnDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Lets AppBilling finish a purchase flow that launchPurchaseFlow started.
		if (mAppBilling!=null)mAppBilling.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 )
		{ 
			// Only the first back-key event opens the exit panel, not auto-repeats. onBackPressed
			// below does nothing, so the key does not close the activity.
			if (mBaiduAdsApp!=null)mBaiduAdsApp.ShowExitPanel();
		}		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public void onBackPressed() {
        //屏蔽返回键
    }
	
	public void enterMoreGame(){
		Intent newIntent = new Intent(this,MoreGamesActivity.class);
		startActivity(newIntent);
	}
}
