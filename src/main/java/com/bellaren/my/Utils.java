/*
 * Bridges Android and a Unity game: it keeps the UnityPlayer handed over by Init, forwards
 * messages to a Unity object and quits the player. It also stores a coin count in the app's
 * private SharedPreferences file, named after the package. Each decimal digit is saved as the
 * ENCRYPT symbol at that digit's index. LoadCoins reverses the mapping, and AddCoins loads, adds
 * and saves.
 */
package com.bellaren.my;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import java.util.Map;


public class Utils {

        /**
         * Preference key holding the encoded coin string.
         */
        private static final String TYPE_GOLD = "DUG";
        private static final String TYPE_NOTIFY = "NOTIFY";//只是一个key
    /**
     * A symbol's index is the digit it stands for, so SaveCoin writes ENCRYPT[d] and LoadCoins
     * searches for the index.
     */
    private static final String[] ENCRYPT = new String[]{
            "+", "[", "_", "|", ")", "@", "*", "^", "%", "$"
    };

    /**
     * Stays null until Init runs, and QuitApp does nothing until then.
     */
    private static UnityPlayer mUnityPlayer = null;


	public static void Init(UnityPlayer player)
	{
		mUnityPlayer = player;
		System.out.println("给unity " + mUnityPlayer);
	}
	public static void CallUnity(String method, String param)
	{
		System.out.println("给unity传递消息 方法 " + method + " 参数 " + param);
		// UnitySendMessage is static, so this does not depend on Init having run.
		UnityPlayer.UnitySendMessage("AndroidManager", method, param);
	}
    /***
     * 退出android
     */
    public static void QuitApp(){

		if(mUnityPlayer!=null)
			mUnityPlayer.quit();
    }
    /***
     * 从文件中读取钻石值
     *
     * @param context
     * @return
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static int LoadCoins(Context context)
    {
        // The package name names the preference file.
        String key = context.getPackageName();
        String strDigits = null;
        int COL_MODE = Activity.MODE_PRIVATE;
        int nCoins = 0;

        SharedPreferences infor = context.getSharedPreferences(key, COL_MODE);
        String strCount;
        // If getString throws, for example because a non-string value is stored, the value is read
        // through getAll and toString instead.
        try {
            strCount = infor.getString(TYPE_GOLD, "");
        } catch (Exception e) {
            e.printStackTrace();
            Map copy = infor.getAll();
            strCount = copy.get(TYPE_GOLD).toString();
        }
        // An absent key yields "", so the result stays 0.
        if (strCount != null && strCount != "")
        {
            int len = strCount.length();

            strDigits = "";

            for (int i = 0; i < len; i++)
            {
                String key1 = strCount.substring(i, i + 1);

                for (int j = 0; j < ENCRYPT.length; j++)
                {
                    // A character not in the table adds no digit; "|+@" gives indices 3, 0 and 5,
                    // so "305" parses to 305.
                    if (ENCRYPT[j].equals(key1))
                    {
                        strDigits = strDigits + j;
                        break;
                    }
                }
            }
            nCoins = Integer.parseInt(strDigits);
        }
        return nCoins;
    }
    /***
     * 把钻石值存到文件里面
     *
     * @param context
     * @param value
     */
    public static void SaveCoin(Context context, int value)
    {

        String key = context.getPackageName();
        int COL_MODE = Activity.MODE_PRIVATE;

        String strDest = value + "";
        String strText = "";
        int len = strDest.length();
        for (int i = 0; i < len; i++)
        {
            // Negative values break here, since the leading "-" is not a digit and parseInt throws
            // before anything is saved. Example: 305 becomes "|+@".
            strText += ENCRYPT[Integer.parseInt(strDest.substring(i, i + 1))];
        }
        SharedPreferences infor = context.getSharedPreferences(key, COL_MODE);
        SharedPreferences.Editor propFile = infor.edit();
        propFile.putString(TYPE_GOLD, strText);
        // commit writes before returning, so a LoadCoins right after it sees this value.
        propFile.commit();
    }


    /***
     * 把存的钻石值清零
     *
     * @param context
     */
    public static void ClearSavedCoin(Context context)
    {
        // Stores "+", the encoding of 0, and does not remove the key.
        SaveCoin(context, 0);
    }
    /***
     * 把value加到存储的钻石值上
     *
     * @param context
     * @param value
     */
    public static void AddCoins(Context context, int value)
    {
        // Zero or negative amounts are ignored.
        if(value <= 0)
            return;
        // For example, a stored 305 plus 20 saves 325 as "|_@".
        SaveCoin(context, LoadCoins(context) + value);
    }

}
