/*
 * Entry point for the ad layer. onCreate initializes DuAdNetwork from its JSON config in the app's
 * assets and registers this object as the singleton. Init creates the ADBaidu that does the ad
 * work, and every other public method forwards to it. Each forwarder does nothing until Init has
 * run, so earlier calls are dropped without notice. The SID constants are handed to the SDK when
 * ADBaidu builds each ad.
 */
package com.bellaren.baidu;

import android.app.Application;
import android.content.Context;

import com.duapps.ad.base.DuAdNetwork;

public class BaiduAdsApp {
    static BaiduAdsApp _instance;
    public final static int SID_BANNER = 159844;
    public final static int SID_EXIT = 159845;
    public final static int SID_INTERSTITIAL = 159846;
    public final static int SID_VIDEO = 159847;
    public final static int SID_NOTIFY = 159854;

    ADBaidu mADBaidu;

    Context mContext;

    /**
     * Creates an instance lazily when none exists. onCreate later overwrites _instance with the
     * object it is called on, so an instance returned before that call can be replaced.
     */
    public static BaiduAdsApp GetInstance() {
        if (_instance == null) {
            _instance = new BaiduAdsApp();
        }
        return _instance;
    }

    public void onCreate(Context context, Application application) {
        _instance = this;
        mContext = context;
        System.out.println("初始化baidu广告SDK");
        DuAdNetwork.initWithJsonInAssets(application);
        System.out.println("初始化baidu广告SDK 3");
    }

    public void Init(Context context) {
        System.out.println("初始化百度广告主逻辑");
        mADBaidu = new ADBaidu();
        mADBaidu.Init(context);
    }


    public void CheckPoint(String eventId, String source, String label, String number) {
        if (mADBaidu != null) {
            mADBaidu.CheckPoint(eventId, source, label, number);
        }
    }
    public void ShowAds(String func, final int caseNumber, final String reportType) {
        if (mADBaidu != null) {
            mADBaidu.ShowAds(func, caseNumber, reportType);
        }
    }

    public void OnResume() {
        if (mADBaidu != null) {
            mADBaidu.OnResume();
        }
    }

    public void OnPause() {
        if (mADBaidu != null) {
            mADBaidu.OnPause();
        }
    }

    public void OnDestroy() {
        if (mADBaidu != null) {
            mADBaidu.OnDestroy();
        }
    }
    public void ShowExitPanel() {
        if (mADBaidu != null) {
            mADBaidu.ShowExitPanel();
        }
    }
}
