/*
 * Wraps a Facebook interstitial so it can sit behind the shared NativeAd interface used for native
 * ads. Most text and image getters return null, so ExitSceneAd's load listener, which needs a
 * cover image URL, never caches this ad. Showing happens through registerViewForInteraction, which
 * ignores the views and displays the full-screen interstitial instead. The report methods pass
 * display, click and dismiss events first to the listener from setMobulaAdListener, then to
 * StatsReporter keyed by sid.
 */
package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.stats.StatsReporter;

import java.util.List;

public class FacebookInterstitialNativeAd implements NativeAd {
    private com.facebook.ads.InterstitialAd interstitialAd;
    private int sid;
    /**
     * Set in the constructor and read by isValid, so the validity window starts when this wrapper
     * is built.
     */
    private long createdAt;
    private Context context;
    private DuAdDataCallBack callback;
    public FacebookInterstitialNativeAd(Context ctx, int sid,com.facebook.ads.InterstitialAd interstitialAd) {
        createdAt = System.currentTimeMillis();
        this.context = ctx;
        this.interstitialAd = interstitialAd;
        this.sid = sid;
    }

    public boolean isValid() {
        // Valid for 30 minutes: 30 * 60 * 1000 = 1,800,000 ms, so a wrapper built at t=0 is valid
        // through t=1,800,000 and invalid one millisecond later.
        return System.currentTimeMillis() - createdAt <= 30 * 60 * 1000;
    }

    void reportDisplay() {
        if (null != callback) {
            callback.onAdDisplayed();
        }
        StatsReporter.reportShow(context, sid);
    }

    void reportClick() {
        if (null != callback) {
            callback.onAdClick();
        }
        StatsReporter.reportClick(context, sid);
    }

    void reportDismiss() {
        if (null != callback) {
            callback.onAdDismissed();
        }
        StatsReporter.reportDismiss(context, sid);
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack callback) {
        // Only one listener is kept and a later call replaces it; with null, the report methods
        // skip the callback but still send stats.
        this.callback = callback;
    }

    @Override
    public void destroy() {
        if(interstitialAd!=null){
            interstitialAd.destroy();
        }
    }

    @Override
    public int getAdChannelType() {
        return 17;
    }

    @Override
    public String getAdBody() {
        return null;
    }

    @Override
    public String getAdCallToAction() {
        return null;
    }

    @Override
    public String getAdCoverImageUrl() {
        return null;
    }

    @Override
    public String getGifUrl() {
        return null;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public String getAdIconUrl() {
        return null;
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public String getAdSource() {
        return "fbis";
    }

    @Override
    public float getAdStarRating() {
        return 4.5f;
    }

    @Override
    public String getAdTitle() {
        return null;
    }

    @Override
    public DuVideoController getVideoController() {
        return null;
    }

    @Override
    public String getBrand() {
        return null;
    }

    @Override
    public int getAdmobAdType() {
        return  -1;
    }

    @Override
    public Object getRealData() {
        return interstitialAd;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getSourceType() {
        return "fbis";
    }

    @Override
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view,null);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickViews) {
        // Both view arguments are ignored; if the ad hasn't finished loading, nothing is shown and
        // no event is dispatched.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            // Show the ad
            interstitialAd.show();
            AdEventDispatcher.instance.dispatch(65282, StrategyAdType.INTERSITIAL.getValue(), null);
        }

    }

    @Override
    public void unregisterView() {

    }

    @Override
    public int getSid() {
        return sid;
    }

    @Override
    public View getCardView(){
        return  null;
    }
}
