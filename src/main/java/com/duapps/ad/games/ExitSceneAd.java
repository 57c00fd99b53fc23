/*
 * Shows a game-exit dialog that can carry one native ad, and keeps a queue of loaded ads for it.
 * The constructor creates a DuNativeAd for the given sid and channel and starts a load;
 * loadListener queues only ads with a cover image URL, preloads that image and reports loaded or
 * no-fill to the ExitSceneAdListener. show() runs on the UI thread, takes the oldest queued ad,
 * builds the dialog, binds the ad and its image and wires the exit, cancel and close buttons. On
 * dismissal the dialog is dropped and, if a listener is set and the queue is empty, another load
 * starts.
 */
package com.duapps.ad.games;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianxinos.common.toolbox.R;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.ImageLoader;
import com.duapps.ad.ImageLoadingListener;
import com.duapps.ad.AdManager;
import com.duapps.ad.admob.AdmobNativeAd;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.interstitial.InterstitialDialog;
import com.duapps.ad.stats.StatsReporter;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 游戏退出对话框
 */
public class ExitSceneAd {
    /**
     * Channel passed to DuNativeAd when the two-argument constructor is used.
     */
    private static int defaultChannel = 2;

    private Activity activity;
    private ExitSceneAdListener adListener;
    /**
     * Ad waiting for the next show(); bindAd clears it once bound, so the following show() polls a
     * fresh one.
     */
    private NativeAd nativeAd;
    /**
     * First-in, first-out queue filled by loadListener and drained by pollAd; adds and removals
     * lock on the list itself.
     */
    private List<NativeAd> cachedAds = new ArrayList<NativeAd>();

    private View closeView;
    private View exitView;
    private  View cancelView;

    public ExitSceneAd(Activity activity, int sid) {
        this(activity, sid, defaultChannel);
    }

    private int defaultImageResId = -1;
    /**
     * True from load() until a success or a final error arrives, so repeated load() calls don't
     * start parallel requests.
     */
    private boolean loading = false;
    /**
     * Allows one automatic reload after a timeout; load() re-arms it for each new request.
     */
    private boolean retryAllowed = true;

    DuAdListener loadListener = new DuAdListener() {
        @Override
        public void onAdLoaded(DuNativeAd duNativeAd) {

            // 添加到队列
            NativeAd newAd = duNativeAd.getRealSource();
            LogHelper.d("ExitSceneAd", "onAdLoaded");
            loading = false;

            // Ads without a cover image URL are dropped, so a FacebookInterstitialNativeAd, whose
            // getAdCoverImageUrl returns null, never enters the queue.
            if (null != newAd && !TextUtils.isEmpty(newAd.getAdCoverImageUrl())) {
                synchronized (cachedAds) {
                    cachedAds.add(newAd);
                }
                // 预加载图片
                LogHelper.d("ExitSceneAd", "preload ad image url:" + newAd.getAdCoverImageUrl());
                ImageLoader.getInstance().preload(newAd.getAdCoverImageUrl());
            }

            if (null != adListener) {
                // Checked after adding: the listener hears no-fill only when nothing is queued,
                // and loaded otherwise, even if this result itself was dropped.
                if (cachedAds.isEmpty()) {
                    adListener.onAdFail(AdError.NO_FILL.getErrorCode());
                } else {
                    adListener.onAdLoaded();
                }
            }
        }

        @Override
        public void onError(DuNativeAd duNativeAd, AdError adError) {
            LogHelper.d("ExitSceneAd", "onAdError error info:" + adError.getErrorMessage());
            //TIME_OUT_ERROR时尝试重新拉取一次
            if (adError == AdError.TIME_OUT_ERROR && retryAllowed) {
                LogHelper.d("ExitSceneAd", "TIME_OUT_ERROR to retry");
                ExitSceneAd.this.duNativeAd.load();
                retryAllowed = false;
            } else {
                loading = false;
                LogHelper.d("ExitSceneAd", adError.getErrorMessage());
                if (null != adListener) {
                    adListener.onAdFail(adError.getErrorCode());
                }
            }
        }

        @Override
        public void onClick(DuNativeAd duNativeAd) {

        }
    };

    public ExitSceneAd(Activity activity, int sid, int channel) {
        this.activity = activity;
        this.sid = sid;
        this.adManager = AdManager.getInstance(activity.getApplicationContext());
        // The DuNativeAd must exist and have loadListener set before fill(), which calls its
        // load().
        this.duNativeAd = new DuNativeAd(this.activity, sid, channel);
        this.duNativeAd.setMobulaAdListener(loadListener);
        // Starts fetching as soon as the object exists, so an ad may already be queued by the
        // first show().
        fill();
    }

    // 清除失效广告
    private void removeInvalidAds() {
        // Holds the cache lock so it can't interleave with adds from loadListener.
        synchronized (cachedAds) {
            Iterator<NativeAd> it = cachedAds.iterator();
            if (it.hasNext()) {
                NativeAd ad = it.next();
                if (ad == null) {
                    LogHelper.d("ExitSceneAd", "ad is inValid, remove ad");
                    it.remove();
                }
            }
        }
    }

    public void close() {
        // Dismisses only a showing dialog, but clears the reference either way so the next show()
        // builds a new one.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = null;

    }

    public void destroy() {
        // Releases this sid in AdManager and drops the activity; from then on show() only calls
        // close() until updateContext supplies one.
        adManager.release(sid);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        activity = null;
    }

    public void fill() {
        if (null != duNativeAd) {
            duNativeAd.load();
        }

    }

    private int sid;
    private boolean hasPresented = false;

    /**
     * Returns early when ads are queued (reporting loaded again) or a request is in flight;
     * otherwise starts a fresh request with the retry re-armed.
     */
    public void load() {
        LogHelper.d("ExitSceneAd", "laod ad");
        removeInvalidAds();
        if (!cachedAds.isEmpty()) {
            if (null != adListener) {
                adListener.onAdLoaded();
            }
            return;
        }
        if (loading) {
            LogHelper.d("ExitSceneAd", "ad is loading");
            return;
        }
        cachedAds.clear();
        loading = true;
        retryAllowed = true;
        duNativeAd.load();
    }

    public void setAdListener(ExitSceneAdListener adListener) {
        this.adListener = adListener;
    }

    public  void setDefaultImageResourceId(int resourceId) {
        this.defaultImageResId = resourceId;
    }

    private DuNativeAd duNativeAd;
    private AdManager adManager;
    private InterstitialDialog dialog;

    public void show() {
        // A missing or finishing activity can't host the dialog, so any leftover dialog is closed
        // instead.
        if (activity == null || activity.isFinishing()) {
            close();
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    hasPresented = false;
                    // Polling comes before ensureDialog because a newly built dialog hides or
                    // shows the media area depending on whether nativeAd is set.
                    if (nativeAd == null) {
                        nativeAd = pollAd();
                    }

                    ensureDialog();
                    if (null != nativeAd) {
                        // 有广告可以展示，绑定
                        bindAd(nativeAd);
                    }
                    dialog.show();

                    if (null != adListener) {
                        adListener.onAdPresent();
                    }
                } catch (Exception e) {
                    LogHelper.d("ExitSceneAd", "show ad with exception! e.getMessage : " + e.getMessage());
                    if (null != adListener) {
                        adListener.onAdFail(AdError.NO_FILL.getErrorCode());
                    }
                }
            }
        });


    }

    /**
     * Replaces the host activity, for example after destroy(); a dialog already built keeps the
     * activity it was created with.
     */
    public void updateContext(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the size in pixels; existing params get 8px margins only if they support margins, and
     * missing params become RelativeLayout params with 8px margins on every side.
     */
    private void applyImageSize(int width, int height, ImageView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (null != params) {
            params.height = height;
            params.width = width;

            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                marginParams.setMargins(8, 8, 8, 8);
            }
        } else {
            RelativeLayout.LayoutParams defaultParams = new RelativeLayout.LayoutParams(width, height);
            params = defaultParams;
            defaultParams.setMargins(8, 8, 8, 8);
        }

        view.setLayoutParams(params);
    }

    /**
     * Puts an AdMob NativeAdView in mediaLayout's place in its parent, at the same child index,
     * and nests mediaLayout inside it, so the whole media area becomes the call-to-action view and
     * the title the headline. adView copies mediaLayout's params before mediaLayout gets centered
     * wrap-content FrameLayout params. Without a ViewGroup parent, only the title is bound.
     */
    private void wrapWithNativeAdView(ViewGroup mediaLayout, NativeAdView adView, NativeAd nativeAd, boolean isContentAd) {

        adView.setLayoutParams(mediaLayout.getLayoutParams());

        ViewParent parent = mediaLayout.getParent();

        if (parent instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parent;
            // Stays 0 if mediaLayout isn't found among the children, which puts adView first.
            int index = 0;
            for (int i = 0; i < parentGroup.getChildCount(); i++) {
                if (mediaLayout == parentGroup.getChildAt(i)) {
                    index = i;
                    break;
                }
            }
            parentGroup.removeView(mediaLayout);
            parentGroup.addView(adView, index);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            mediaLayout.setLayoutParams(layoutParams);
            adView.addView(mediaLayout);

            // getRealData must hold an AdmobNativeAd here; isContentAd picks contentAd or
            // appInstallAd.
            AdmobNativeAd admobNativeAd = (AdmobNativeAd) nativeAd.getRealData();
            if (null != admobNativeAd) {
                adView.setNativeAd(
                        isContentAd ? admobNativeAd.contentAd : admobNativeAd.appInstallAd
                );
            }
            View titleView = mediaLayout.findViewById(R.id.ad_title);

            if (adView instanceof NativeAppInstallAdView) {
                NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) adView;
                appInstallAdView.setCallToActionView(mediaLayout);
                appInstallAdView.setHeadlineView(titleView);
            } else if (adView instanceof NativeContentAdView) {
                NativeContentAdView contentAdView = (NativeContentAdView) adView;
                contentAdView.setCallToActionView(mediaLayout);
                contentAdView.setHeadlineView(titleView);
            }
        }

        bindTitle(nativeAd, mediaLayout);
    }

    private void setDefaultBackground(ImageView view) {
        try {
            // Uses the resource from setDefaultImageResourceId unless it is still -1; if setting
            // the background fails, the failure is ignored and the background stays as it was.
            view.setBackgroundResource(defaultImageResId != -1 ? defaultImageResId : R.drawable.ad_image_bg);
        }catch (Exception e) {
        }
    }

    /**
     * Needs the dialog from ensureDialog, since every view is looked up in its content view.
     */
    private void bindAd(NativeAd ad) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (ad == null) {
            return;
        }

        LogHelper.d("ExitSceneAd", "registerView...ad.getImageUrl() : " + ad.getAdCoverImageUrl());

        ViewGroup contentView = (ViewGroup) dialog.getContentView();

        final ImageView adImage = (ImageView) contentView.findViewById(R.id.image);
        final ViewGroup mediaLayout = (ViewGroup) contentView.findViewById(R.id.media_layout);

        ImageView adCorner = (ImageView) contentView.findViewById(R.id.ad_corner_image);

        // Channel types 23 and 22 get wrapped in AdMob content and app-install views; other types
        // skip both the wrapping and the title binding.
        if (ad.getAdChannelType() == 23) {
            wrapWithNativeAdView(mediaLayout, new NativeContentAdView(activity), ad, true);
        } else if (ad.getAdChannelType() == 22) {
            wrapWithNativeAdView(mediaLayout, new NativeAppInstallAdView(activity), ad, false);
        }
        adCorner.setVisibility(View.VISIBLE);
        adImage.setVisibility(View.VISIBLE);
        setDefaultBackground(adImage);
        ImageLoader.getInstance().displayImage(ad.getAdCoverImageUrl(), adImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, int reason) {
                // Without an image, the whole media area is hidden, not just the image.
                LogHelper.d("ExitSceneAd", "onLoadingFailed, download image fail");
                if (null != mediaLayout) {
                    mediaLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                int screenWidth = adImage.getResources().getDisplayMetrics().widthPixels;
                // Landscape: width is a third of the screen for wide images and 1/3.6 otherwise,
                // and height follows the aspect ratio. For example, screen 1920 and bitmap
                // 1200x628 give ratio 1.911, width 640 and height (int)(640/1.911) = 334.
                if (adImage.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                    float divider;
                    if (ratio > 1) {
                        divider = 3.0f;
                    } else {
                        divider = 3.6f;
                    }
                    int imageWidth = (int) (screenWidth / divider);
                    int imageHeight = (int) (imageWidth / ratio);
                    applyImageSize(imageWidth, imageHeight, adImage);
                } else {
                    // Portrait: 68% of screen width, or 80% for wide images. For example, screen
                    // 1080 and bitmap 1200x628 give 864x452, and a square bitmap gets 734x734.
                    int imageWidth = (int) (screenWidth * 0.68);
                    float ratio = (float)bitmap.getWidth()/(float)bitmap.getHeight();
                    if (ratio > 1) {
                        imageWidth = (int) (screenWidth * 0.8);
                    }
                    int imageHeight = (int) (imageWidth / ratio);
                    applyImageSize(imageWidth, imageHeight, adImage);
                }
                if (null != mediaLayout) {
                    mediaLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        // Registered after the image request starts; the listener set next forwards only clicks to
        // the ExitSceneAdListener.
        ad.registerViewForInteraction(mediaLayout);
        ad.setMobulaAdListener(new DuAdDataCallBack() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {

            }

            @Override
            public void onAdError(AdError adError) {

            }

            @Override
            public void onAdClick() {
                if (null != adListener) {
                    adListener.onAdClicked();
                }
            }
        });
        // Cleared so the next show() polls a new ad instead of binding this one again.
        nativeAd = null;
    }

    // 绑定
    private void bindTitle(NativeAd ad, ViewGroup mediaLayout) {
        // Expects an R.id.ad_title TextView inside mediaLayout and shows it with the ad's title.
        TextView titleView = (TextView) mediaLayout.findViewById(R.id.ad_title);
        titleView.setText(ad.getAdTitle());
        titleView.setVisibility(View.VISIBLE);
    }

    private void reportEvent(String item) {
        // Sends the event with sid as its only parameter.
        Bundle params = new Bundle();
        params.putInt("sid", sid);
        DuAdNetwork.reportEvent(item, params);
    }

    private NativeAd pollAd() {
        removeInvalidAds();
        synchronized (cachedAds) {
            if (!cachedAds.isEmpty()) {
                // Removes the oldest entry, so ads are shown in the order they loaded.
                return cachedAds.remove(0);
            }
        }
        return null;
    }

    /**
     * Builds a dialog only when none exists; close(), destroy() and dismissal clear it, so each
     * showing normally gets a fresh one.
     */
    private void ensureDialog() {
        if (null != dialog) {
            return;
        }
        dialog = new InterstitialDialog(activity, R.layout.exit_scene_ad);
        ViewGroup contentView = (ViewGroup) dialog.getContentView();
        closeView = contentView.findViewById(R.id.exit_close);
        exitView = contentView.findViewById(R.id.exit);
        cancelView = contentView.findViewById(R.id.cancel);

        //调整图片展示区域的位置，避免受状态栏尺寸的影响
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        contentView.setPadding(0, rect.top, 0, 0);

        View mediaLayout = contentView.findViewById(R.id.media_layout);
        // Relies on show() having polled first: with no pending ad, the media area starts hidden.
        if (nativeAd == null) {
            mediaLayout.setVisibility(View.GONE);
        } else {
            mediaLayout.setVisibility(View.VISIBLE);
        }
        bindCloseButtons();

        dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The reload only happens when a listener is set, since the load call sits inside
                // that check.
                if (null != adListener) {
                    adListener.onAdDismissed();
                    if (cachedAds.isEmpty()) {
                        load();
                    }
                }
                if (null != dialog) {
                    dialog = null;
                }
            }
        });

        // Touches outside the dialog don't dismiss it.
        dialog.setTouchable(true);
        dialog.setFocusable(true);
        dialog.setOutsideTouchable(false);
        dialog.update();
    }

    /**
     * Each button dismisses the dialog, then reports its action both to StatsReporter and through
     * reportEvent; exit and cancel also call onExit and onCancel.
     */
    private void bindCloseButtons() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                StatsReporter.reportAction(activity, "game_exit_close", sid);
                reportEvent("game_exit_close");
            }
        });
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                if (null != adListener) {
                    adListener.onExit();
                }
                StatsReporter.reportAction(activity, "game_exit_yes", sid);
                reportEvent("game_exit_yes");
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                if (null != adListener) {
                    adListener.onCancel();
                }
                StatsReporter.reportAction(activity, "game_exit_cancel", sid);
                reportEvent("game_exit_cancel");
            }
        });
    }

    /**
     * Callbacks from this class: onAdLoaded and onAdFail follow load results, onAdPresent follows
     * show(), onAdDismissed fires when the dialog's dismiss listener runs, onAdClicked on an ad
     * click, and onExit and onCancel on the matching buttons.
     */
    public interface ExitSceneAdListener {
        // 全屏退出对话框回调
        public void onAdLoaded();

        public void onAdFail(int errorCode);

        public void onAdPresent();

        public void onAdDismissed();

        public void onEnterMoreGames();

        public void onAdClicked();

        public void onExit();

        public void onCancel();
    }
}
