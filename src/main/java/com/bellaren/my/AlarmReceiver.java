/*
 * Handles AlarmLogic's broadcast. It re-arms the alarm for 19:00:00, then posts notification 10087
 * titled with the app label. The text is whatever MainGame.GetPushText saved under "Push" in the
 * "lock" preferences. Tapping the notification opens MainGame with the extra OpenByAlarm=1. Any
 * exception is printed, and no notification is shown.
 */
package com.bellaren.my;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class AlarmReceiver extends BroadcastReceiver
{
	String PushText;
	private String GetAppName(Context mContext)
	{
		// Returns the app label, or an empty string when the lookup throws, for example when the
		// label has no resource id.
		String appName="";
	
		try
		{
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			appName=mContext.getResources().getString(labelRes);
			return appName;
		} catch (Exception e) {e.printStackTrace(); }
		
		return appName;
	}
	
	private Drawable GetIcon(Context mContext)
	{
		try
		{
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			return packageManager.getApplicationIcon(packageInfo.applicationInfo);
		} catch (Exception e) {e.printStackTrace();}
	
		return null;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		System.out.println("激活唤醒");
		try
		{
			Intent notificationIntent = new Intent(context, MainGame.class).putExtra("OpenByAlarm", 1);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so the
			// tap always carries a fresh intent.
			PendingIntent mPending = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			Resources res = context.getResources();
			// Both icons are looked up by name among drawable resources; a name that is not found
			// gives id 0.
			Bitmap btm = BitmapFactory.decodeResource(res,res.getIdentifier("app_icon","drawable",context.getPackageName()));
			int pic = res.getIdentifier("app_small_icon","drawable",context.getPackageName());
			
			System.out.println("激活唤醒111");
			SharedPreferences settings = context.getSharedPreferences("lock", 0);
	        String pushText = settings.getString("Push","");   
	        
	        System.out.println("重新接受消息"+pushText);
			
			System.out.println("激活唤醒222");
			//重新加载
			AlarmLogic alarm = new AlarmLogic();
			// Re-arming here makes the reminder repeat daily, because AlarmLogic sets only a
			// one-shot alarm.
			alarm.SetAlarm(context, 19, 0, 0);
			//SetAlarm清除旧通知，之后再发新的提醒
			String appName = GetAppName(context);
			Notification.Builder builder = new Notification.Builder(context).setContentTitle(appName).setContentText(pushText)
					.setSmallIcon(pic).setLargeIcon(btm).setContentIntent(mPending).setAutoCancel(true);
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Android 8.0 (API 26) and later need a channel. Creating the "Push" channel again
			// when it already exists has no effect.
			if (Build.VERSION.SDK_INT >= 26)
			{
				nm.createNotificationChannel(new NotificationChannel("Push", appName, NotificationManager.IMPORTANCE_DEFAULT));
				builder.setChannelId("Push");
			}
			// This is the same id that AlarmLogic.SetAlarm cancels, so each reminder replaces the
			// last one.
			nm.notify(10087, builder.build());
			
		} catch (Exception e) {e.printStackTrace(); }
	}
}
