/*
 * Credits coins when a broadcast arrives, passing the integer extra "pont" to Utils.AddCoins.
 */
package com.bellaren.my;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownLoadReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// getIntExtra returns 0 when the extra is missing. Any exception from crediting is
			// printed and swallowed, so the receiver never fails.
			int pont=intent.getIntExtra("pont", 0);
			Utils.AddCoins(context,pont);
		} catch (Exception e) {e.printStackTrace(); }
	}
	
	private void SetAlarmDownLoadSuccess(Context context)
	{
		try
		{
			String msg="App installed. Now open it to get coins!";
			SetAlarm(context,msg);
		}
		catch (Exception e){e.printStackTrace();}
	}
	
	private void SetAlarmAddGold(Context context)
	{
		try
		{
			String msg="You have got free coins! Check it now!";
			SetAlarm(context,msg);
		}
		catch (Exception e){e.printStackTrace();}
	}
	
	private void SetAlarm(Context context,String msg)
	{
		try
		{
			Intent notificationIntent = new Intent(context, MainGame.class).putExtra("OpenByAlarm", 1);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent mPending = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		} catch (Exception e) {}
	}
}
