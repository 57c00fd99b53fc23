/*
 * Keeps a one-shot flag in the package-named private preferences. SaveNotify stores "1" for true
 * and an empty string for false. LoadNotify reports whether the flag was set and then clears it.
 */
package com.bellaren.my;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class NotificationReceiver
{
	private static final String TAG = "NotificationReceiver";
	private static final String TYPE_TAG="NGT";

	public static void SaveNotify(Context context,boolean mustShow)
	{
		String tag="";
		if (mustShow)
		{
			tag="1";
		}
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
        edit.putString(TYPE_TAG,tag);
        edit.commit();
	}
	
	public static boolean LoadNotify(Context context)
	{
		//读出工具
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
		String mustShowStr="";
		// If the stored value is not a String, getString throws and the raw value's text is used
		// instead.
		try { mustShowStr=prefs.getString(TYPE_TAG,"");}catch(Exception e){ e.printStackTrace(); mustShowStr=prefs.getAll().get(TYPE_TAG).toString();}
        boolean mustShow=false;
        if (mustShowStr!=null && !mustShowStr.equals(""))
        {
        	mustShow=true;
        }
        // Clearing right after reading means each true result is seen only once.
        SaveNotify(context,false);
		return mustShow;
	}
}
