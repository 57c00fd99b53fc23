/*
 * Schedules one wall-clock alarm that broadcasts to AlarmReceiver at the next given time of day.
 * Each SetAlarm call rebuilds the same PendingIntent (request code 0, FLAG_UPDATE_CURRENT) and
 * cancels any earlier alarm with it. It also removes notification 10087 before computing the
 * delay, so only one alarm is pending at a time.
 */
package com.bellaren.my;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmLogic
{
	AlarmManager mAlarmManager;
	PendingIntent mPendingIntent;
	Context mContext;
	
	public void SetAlarm(Context context, int h, int m, int s)
	{
		mContext = context;
		
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		mPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mAlarmManager.cancel(mPendingIntent);
		
		NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);  
		nm.cancel(10087);  //清除已显示的通知
		
		try
		{		
			//当前时间
			Calendar c = Calendar.getInstance();
			int time_h = c.get(Calendar.HOUR_OF_DAY);
			int time_m = c.get(Calendar.MINUTE);
			int time_s = c.get(Calendar.SECOND);
			
			//设定时间
			int hour = (h - time_h);
			// From 19:00 onward, 24 hours are added so the target falls tomorrow. Example: for
			// h=19, m=0, s=0 at 20:15:00, hour is 23; m<time_m then gives hour 22, minute 45,
			// second 0, which is 19:00 the next day.
			if(time_h < 19)
			{
				hour = h - time_h;
			}
			else
			{
				hour = h - time_h + 24;
			}
			int minute = 0;
			int second = 0;

			if (m < time_m)
			{
				//少分
				hour--;
				minute = 60-(time_m - m);

				if (time_s < s)
				{
					minute--;
					second = 60-(time_s - s);
				}
				else
				{
					second = (s - time_s);
				}
			}
			else
			{
				//多分或相同
				minute = (m - time_m);
				if (time_s < s)
				{
					minute--;
					if(minute<0)
					{
						minute=59;
						hour--;
					}
					second = 60-(time_s - s);
					
				}
				else
				{
					second = (s - time_s);
				}				
			}			
			
		    // Worked example at 10:30:00 for 19:00:00: hour 9 becomes 8 with minute 30, so the
		    // delay is 30600000 ms.
		    int delayTime = hour * 3600 * 1000 + minute * 60 * 1000 + second * 1000;//提醒时间（单位：毫秒）
		    mAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delayTime, mPendingIntent);
		    //输出信息
		    c.setTimeInMillis(System.currentTimeMillis()+delayTime);
			System.out.println("Alarm at :" + c.get(Calendar.HOUR_OF_DAY) +" hours "+c.get(Calendar.MINUTE)+" minutes "+c.get(Calendar.SECOND)+" seconds");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("AlarmError:" +e);
		}
	}
	
	public void ClearAlarm()
	{
		// This only acts on an instance that has already run SetAlarm; a fresh AlarmLogic has
		// nothing to cancel.
		if (mAlarmManager != null && mPendingIntent != null)
		{
			mAlarmManager.cancel(mPendingIntent);
		}
	}
}
