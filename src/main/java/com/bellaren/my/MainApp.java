/*
 * Application class that sets up the Baidu ads helper only in the app's main process.
 * Application.onCreate runs in every process of the app, so without this check it would run more
 * than once.
 */
package com.bellaren.my;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.bellaren.baidu.BaiduAdsApp;

import java.util.List;

public class MainApp extends MultiDexApplication 
{
	BaiduAdsApp mBaiduAdsApp;
	@Override
	public void onCreate(){
		super.onCreate();

		//多进程时只在主进程初始化
		if (isMainProcess(this))
		{
			System.out.println("初始化百度SDK");
			mBaiduAdsApp=new BaiduAdsApp();
			mBaiduAdsApp.onCreate(this,this);
		}
	}
	
	private static boolean isMainProcess(Context context){
		// A process counts as main when its name equals the package name. If no name is found, the
		// null makes this false and setup is skipped.
		return context.getPackageName().equals(getProcessName(context));
	}
	
	private static String getProcessName(Context context){
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = null;
		if(activityManager != null){
			processInfos = activityManager.getRunningAppProcesses();
		}
		if(processInfos == null){
			return null;
		}
		// Finds the current pid among the running processes; if none matches, the result is null.
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processInfos) {
			if(runningAppProcessInfo.pid == android.os.Process.myPid()){
				if(runningAppProcessInfo.processName != null){
					return runningAppProcessInfo.processName;
				}
			}
		}
		return null;
	}
}
