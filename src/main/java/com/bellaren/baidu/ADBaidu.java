/*
 * Runs the game's ads through the DuAdNetwork SDK. Init builds an interstitial, a rewarded video
 * and an exit-scene ad, and ShowAds turns numeric case codes from the game into show, load or
 * status replies sent back through Utils.CallUnity. All state is static and shared: the
 * interstitial listener sets mInterstitialAdIsReady, which ShowAds and OnResume read; lastTime
 * limits reloads to one per 3000 ms; isWatch and lastBackTime decide whether coming back to the
 * foreground shows an interstitial. Init must run first, because several methods use the ad
 * objects it creates.
 */
package com.bellaren.baidu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dianxinos.outerads.ad.notification.INotificationCallback;
import com.duapps.ad.AdError;
import com.duapps.ad.AdSize;
import com.duapps.ad.BannerAdListener;
import com.duapps.ad.BannerAdView;
import com.duapps.ad.InterstitialAd;
import com.duapps.ad.InterstitialListener;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.games.ExitSceneAd;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAd;
import com.duapps.ad.video.DuVideoAdListener;
import com.duapps.ad.video.DuVideoAdsManager;
import com.ipl.iplclient.basic.IPLLib;
import com.bellaren.my.MainGame;
import com.bellaren.my.NotificationReceiver;
import com.bellaren.my.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ADBaidu {
    private static final String TAG = "Unity-CHH";
    /**
     * InitExit casts this to Activity, so Init must be given an Activity or it throws
     * ClassCastException.
     */
    static Context mContext;
    static BannerAdView mBannerAdView;
    static InterstitialAd mInterstitialAd;
    static DuVideoAd mRewardedVideoAd;
    /**
     * Only the listener installed by requestInterstitialAd sets this to true. reloadInterstitialAd
     * and that listener's onAdFail set it back to false.
     */
    static boolean mInterstitialAdIsReady = false;
    /**
     * The interstitial reload in reloadInterstitialAd and the video reload in ShowAds case 8 share
     * this timestamp, so a load of either kind restarts the 3000 ms window for both.
     */
    static long lastTime = 0;
    /**
     * Set on pause, and again when an ad ends or is dismissed. OnResume shows an interstitial only
     * when more than 10000 ms have passed since this time.
     */
    static long lastBackTime = 0;
    ExitSceneAd mExitSceneAd;

    /**
     * Callback name from the latest ShowAds call. Cases 8 and 17 reset it to "" after replying.
     */
    static String mUnityFunction = "";
    static String mVideoUnityFunction;

    public static ADBaidu instance;

    static int _backTimes = 0;
    static boolean isOrganic = false;
    static boolean isNoAds = false;
    /**
     * True while an interstitial or video is on screen. While it is set, OnPause leaves
     * lastBackTime alone and OnResume shows nothing, so leaving the app to watch an ad does not
     * trigger another ad on return.
     */
    static boolean isWatch = false;


    /**
     * Order matters here. The interstitial is created before requestInterstitialAd("", "") runs,
     * because requestInterstitialAd returns early while mInterstitialAd is null. lastTime is set
     * first, so the first 3000 ms throttle window starts at init.
     */
    public void Init(Context context) {
        mContext = context;
        instance = this;
        lastTime = System.currentTimeMillis();
        // When the notification ad result is a successful view, the callback records it through
        // NotificationReceiver.SaveNotify.
        DuAdNetwork.getInstance().setNotificationParams(BaiduAdsApp.SID_NOTIFY, new INotificationCallback() {

            @Override
            public void result(AdResult adResult) {
                boolean isShow = adResult.isSuccessfulView();
                System.out.println("-----》》》》展示广告 -" + isShow);
                if (isShow)
                    NotificationReceiver.SaveNotify(mContext, true);
            }
        });

        initInterstitialAd();
        initVideoAd();
        InitExit();
        requestInterstitialAd("", "");
        System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<激活百度SDK");

    }

    /**
     * Builds a JSON object with keys type, source, remark and number and passes it to
     * IPLLib.reportJson. If a put throws, the error is printed and the partly filled object is
     * still reported.
     */
    public void CheckPoint(String eventId, String source, String label, String number) {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("type", eventId);
            mJsonObject.put("source", source);
            mJsonObject.put("remark", label);
            mJsonObject.put("number", number);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        IPLLib.reportJson(mJsonObject);
    }

    /**
     * Same as CheckPoint, with keys click_type and click_state.
     */
    public void ReportEventBuy(String product, String result) {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("click_type", product);
            mJsonObject.put("click_state", result);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        IPLLib.reportJson(mJsonObject);
    }

    /**
     * The listener is attached before fill and load so that load results reach mListener.
     */
    public void InitExit() {
        mExitSceneAd = new ExitSceneAd((Activity) mContext, BaiduAdsApp.SID_EXIT);

        mExitSceneAd.setAdListener(mListener);
        mExitSceneAd.fill();
        mExitSceneAd.load();


    }

    /**
     * Does nothing before InitExit has run or after OnDestroy has cleared the field.
     */
    public void ShowExitPanel() {
        if (mExitSceneAd != null)
            mExitSceneAd.show();
    }

    /**
     * Runs on the main looper, so callers may invoke this from any thread. func is stored when the
     * posted runnable runs, so each call's cases reply on its own func.
     */
    public void ShowAds(String func, final int caseNumber, final String reportType) {
        System.out.println("Baidu_SDK  **********     显示积分墙     ************** 是否是详细广告墙 " + caseNumber);
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mUnityFunction = func;
                // Case codes not listed here do nothing, although mUnityFunction has already been
                // replaced. Case 14 only logs.
                switch (caseNumber) {
                    case 2:
                    case 6://插屏广告
                        System.out.println("mInterstitialAdIsReady = " + mInterstitialAdIsReady);
                        // Both branches call reloadInterstitialAd, which clears the ready flag and
                        // may start a new load. That happens whether or not an ad was shown.
                        if (mInterstitialAdIsReady) {
                            mInterstitialAd.show();
                            reloadInterstitialAd();
                        } else {
                            reloadInterstitialAd();
                        }
                        break;
                    case 7:
                        System.out.println("展示一般视频广告");
                        // showVideoAd saves the name for the video listener, which replies only
                        // when playback ends.
                        showVideoAd(mUnityFunction);
                        break;
                    // Replies at once with whether a video is playable. If it is not, a load
                    // starts only when more than 3000 ms have passed since lastTime. For example,
                    // with lastTime 1000, a call at 3500 sees 2500 and does not load, while a call
                    // at 4100 loads and sets lastTime to 4100.
                    case 8://查看视频广告是否准备就绪
                        System.out.println("case 8 查看视频广告准备 thread=" + Thread.currentThread());
                        System.out.println("是否为空" + mRewardedVideoAd + "是否加载" + mRewardedVideoAd.isAdPlayable());
                        if (mRewardedVideoAd != null && mRewardedVideoAd.isAdPlayable()) {

                            Utils.CallUnity(mUnityFunction, Boolean.toString(true));

                        } else {
                            Utils.CallUnity(mUnityFunction, Boolean.toString(false));
                            if (System.currentTimeMillis() - lastTime > 3000) {

                                mRewardedVideoAd.load();
                                lastTime = System.currentTimeMillis();
                            }
                        }

                        mUnityFunction = "";
                        break;
                    case 14:
                        System.out.println("展示安装视频广告");

                        break;
                    case 18://判断是否删除游戏广告
                        // reportType must be non-null here, or equals throws NullPointerException.
                        isNoAds = reportType.equals("true");
                        System.out.println("---无广告调用----" + isNoAds + "----" + reportType);
                        break;
                    case 19:
                        Utils.CallUnity(mUnityFunction, Boolean.toString(true));
                        break;
                    case 17://展示视频失败
                        Utils.CallUnity(mUnityFunction, Boolean.toString(false));

                        mUnityFunction = "";
                        break;
                }
            }
        });

    }

    /**
     * lastBackTime starts at 0, so the first resume after startup passes the 10000 ms test. After
     * a pause at t=0, a resume at 8000 shows nothing and a resume at 12000 shows the interstitial
     * if it is ready. Either way the ready flag is cleared and a reload may start.
     */
    public void OnResume() {

        System.out.println("游戏回到前台" + System.currentTimeMillis());
        if (!isWatch && (System.currentTimeMillis() - lastBackTime > 10000)) {
            System.out.println("进来了吗》》》》》》》》》》》");
            if (mInterstitialAdIsReady) {
                mInterstitialAd.show();
                reloadInterstitialAd();
            } else
                reloadInterstitialAd();
        }
    }

    public void OnPause() {
        if (!isWatch) {

            System.out.println("游戏进入后台" + System.currentTimeMillis());
            lastBackTime = System.currentTimeMillis();
        }
    }

    /**
     * mInterstitialAd keeps its reference after destroy. mExitSceneAd is set to null, which makes
     * ShowExitPanel a no-op.
     */
    public void OnDestroy() {
        if (mInterstitialAd != null)
            mInterstitialAd.destroy();
        if (mExitSceneAd != null) {
            mExitSceneAd.close();
            mExitSceneAd = null;
        }
    }


    private void showVideoAd(String fun) {
        // The callback name is kept in mVideoUnityFunction for onAdEnd. A later ShowAds call can
        // overwrite mUnityFunction before the video finishes.
        mVideoUnityFunction = fun;
        // If no video is playable, a load starts but the game gets no reply for this request.
        // mVideoUnityFunction is answered only when a later playback ends.
        if (mRewardedVideoAd != null && mRewardedVideoAd.isAdPlayable()) {
            mRewardedVideoAd.playAd(mContext);

        } else {
            if (mRewardedVideoAd != null) {
                loadVideoAd();
            }
        }
    }

    private void loadVideoAd() {

        mRewardedVideoAd.load();

    }

    /**
     * The listener brackets playback with isWatch. onAdEnd replies true or false depending on
     * isSuccessfulView and resets lastBackTime, so a resume within 10000 ms of the video ending
     * shows no interstitial.
     */
    private void initVideoAd() {

        // 初始化激励视频广告
        mRewardedVideoAd = DuVideoAdsManager.getVideoAd(mContext, BaiduAdsApp.SID_VIDEO);
        mRewardedVideoAd.setListener(new DuVideoAdListener() {
            @Override
            public void onAdEnd(AdResult result) {
                if (result.isSuccessfulView()) {
                    System.out.println("-----------广告播放完毕---------->");
                    Utils.CallUnity(mVideoUnityFunction, Boolean.toString(true));
                    isWatch = false;
                    lastBackTime = System.currentTimeMillis();

                } else {
                    System.out.println("-----------广告没有播放完整---------->");
                    Utils.CallUnity(mVideoUnityFunction, Boolean.toString(false));
                    isWatch = false;
                    lastBackTime = System.currentTimeMillis();

                }
            }

            /*
             * 视频开始播放的回调函数
             */
            @Override
            public void onAdStart() {
                System.out.println("-----------视频广告开始---------->");
                isWatch = true;
            }

            /*
             * 视频广告的错误回调
             */
            @Override
            public void onAdError(AdError error) {
                System.out.println("视频onAdError：" + error.getErrorCode() + error.getErrorMessage());
            }

            /*
             * 视频广告加载成功的回调函数
             */
            @Override
            public void onAdPlayable() {
                System.out.println("视频onAdPlayable");

            }
        });

        // 加载并缓存视频广告
        mRewardedVideoAd.load();
    }


    /**
     * The ready flag is cleared on every call. The new request is limited by the shared 3000 ms
     * window: with lastTime 10000, a call at 12000 only clears the flag, and a call at 13500
     * requests and sets lastTime to 13500.
     */
    private void reloadInterstitialAd() {
        System.out.println("展示插屏广告-----");
        mInterstitialAdIsReady = false;
        if (System.currentTimeMillis() - lastTime > 3000) {
            requestInterstitialAd("", "");
            lastTime = System.currentTimeMillis();
        }
    }

    private void loadInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.load();

        }
    }

    /**
     * Replaces any listener set earlier, including the one from initInterstitialAd. An empty fail
     * or success means no game callback; every caller shown passes "".
     */
    public void requestInterstitialAd(final String fail, final String success) {
        if (mInterstitialAd == null) return;
        mInterstitialAd.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onAdReceive() {
                // 接收到广告
                System.out.println("-----插屏----- onAdReceive");
                mInterstitialAdIsReady = true;
                if (!success.equals("")) {
                    Utils.CallUnity(success, "");
                }
            }

            @Override
            public void onAdPresent() {
                // 展示方法
                isWatch = true;
                System.out.println("-----插屏----- onAdPresent----");
            }

            @Override
            public void onAdFail(int errorCode) {
                // 获取失败
                System.out.println("-----插屏----- onAdFail----" + errorCode);
                mInterstitialAdIsReady = false;
                // 重新加载一条广告
                requestInterstitialAd("", "");
                if (!fail.equals(""))
                    Utils.CallUnity(fail, "");
            }

            @Override
            public void onAdDismissed() {
                // Queues the next interstitial straight away, without going through the lastTime
                // limit in reloadInterstitialAd.
                requestInterstitialAd("", "");

                isWatch = false;
                lastBackTime = System.currentTimeMillis();
                System.out.println("-----插屏----- onAdDismissed----");

            }

            @Override
            public void onAdClicked() {
            }
        });

        mInterstitialAd.load();
    }

    private void initInterstitialAd() {
        // The interstitial is built on the application context, not on the Activity stored in
        // mContext.
        mInterstitialAd = new InterstitialAd(mContext.getApplicationContext(), BaiduAdsApp.SID_INTERSTITIAL);
        // This first listener never sets mInterstitialAdIsReady. Readiness is tracked only after
        // requestInterstitialAd replaces it, as Init does right after this method.
        mInterstitialAd.setInterstitialListener(new InterstitialListener() {

            @Override
            public void onAdFail(int errorCode) {
                System.out.println("插屏播放失败：" + errorCode);
                mInterstitialAd.load();
            }

            @Override
            public void onAdReceive() {
                System.out.println("接收到插屏");
            }


            @Override
            public void onAdDismissed() {
                System.out.println("插屏丢失");

                isWatch = false;
                lastBackTime = System.currentTimeMillis();
            }

            @Override
            public void onAdPresent() {
                System.out.println("插屏展示");
                isWatch = true;
            }

            @Override
            public void onAdClicked() {
                System.out.println("插屏点击");
            }

        });

        loadInterstitialAd();
    }

    private void initBannerAd() {
        // This dereferences mBannerAdView, which is only assigned outside the code shown, so
        // calling it while the field is null throws an exception.
        mBannerAdView.setBannerListener(new BannerAdListener() {
            public void onAdLoaded() {

                // Sizes the layout from the banner's own AdSize, converted to pixels with
                // mContext.
                AdSize adSize = mBannerAdView.getAdSize();

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(adSize.getWidthInPixels(mContext),
                        adSize.getHeightInPixels(mContext));
                mBannerAdView.setLayoutParams(params);
            }

            public void onError(String message) {
                // 获取失败
                Log.i(TAG, message);
                // Shows each banner error to the user as a long toast, prefixed with "banner:".
                Toast.makeText(mContext.getApplicationContext(), "banner:" + message, Toast.LENGTH_LONG).show();
            }

            public void onClick() {
                //banner广告被点击的回调
            }
        });
        // loadBannerAd then calls load again on the same view.
        mBannerAdView.setPlacementIdAndLoad(BaiduAdsApp.SID_BANNER);

        loadBannerAd();
    }


    private void loadBannerAd() {
        if (mBannerAdView != null) {
            mBannerAdView.load();
        }
    }

    private void closeBannerAd() {
    }

    /**
     * Field initializers run before any method, so this listener exists when InitExit attaches it.
     * onEnterMoreGames reloads the exit ad before handing off to MainGame, and onExit quits
     * through Utils.QuitApp.
     */
    private ExitSceneAd.ExitSceneAdListener mListener = new ExitSceneAd.ExitSceneAdListener() {

        @Override
        public void onEnterMoreGames() {
            System.out.println("退出游戏界面 More Games 按钮被点击");
            mExitSceneAd.load();
            MainGame.GetInstance().enterMoreGame();
        }

        @Override
        public void onCancel() {
            System.out.println("退出游戏界面 取消按钮被点击");
        }

        @Override
        public void onExit() {
            // 退出游戏
            System.out.println("退出游戏界面 退出按钮被点击");
            Utils.QuitApp();
        }

        @Override
        public void onAdPresent() {
            System.out.println("退出游戏界面 广告展示");
        }

        @Override
        public void onAdLoaded() {
            System.out.println("退出游戏界面 广告接收成功");
        }

        @Override
        public void onAdFail(int errorCode) {
            System.out.println("退出游戏界面 广告接收失败" + errorCode);

        }

        @Override
        public void onAdClicked() {
            System.out.println("退出游戏界面 >>>>>> onAdClicked");
        }

        @Override
        public void onAdDismissed() {
            System.out.println("退出游戏界面 <<<<<< onAdDismissed");
        }
    };


    public void initOrganic() {


    }
}
