/*
 * A loaded native ad as its text, image and rating fields plus view hooks. Callers register a view
 * for clicks, or only a list of child views, then unregister or destroy it when done.
 */
package com.duapps.ad.entity.strategy;

import android.view.View;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.video.DuVideoController;

import java.util.List;

/**
 * One native ad of any source, as the ad views show it.
 */
public interface NativeAd {
    /**
     * Events of this ad arrive through the DuAdDataCallBack given here.
     */
    void setMobulaAdListener(DuAdDataCallBack callback);

    void destroy();

    int getAdChannelType();

    String getAdBody();

    String getAdCallToAction();

    String getAdCoverImageUrl();

    String getGifUrl();

    String getPkgName();

    String getAdIconUrl();

    String getAdSocialContext();

    String getAdSource();

    float getAdStarRating();

    String getAdTitle();

    DuVideoController getVideoController();

    String getBrand();

    int getAdmobAdType();

    Object getRealData();

    String getId();

    String getSourceType();

    void registerViewForInteraction(View view);

    void registerViewForInteraction(View view, List<View> clickViews);

    void unregisterView();

    int getSid();

    View getCardView();
}
