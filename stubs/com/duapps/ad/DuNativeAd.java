/*
 * Stand-in for the DU ad network's native ad loader, behaving like a test ad unit: every load
 * fills after LOAD_MILLIS on the main looper with an AdMob content ad, as the network mediates
 * them, whose title names the placement and whose cover image is a drawable the app ships, so
 * that it opens offline.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.duapps.ad.admob.AdmobNativeAd;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.stats.StatsReporter;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.List;

public class DuNativeAd {
    public static final long LOAD_MILLIS = 1000;
    private static final int CHANNEL_TYPE_ADMOB_CONTENT = 23;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final int sid;
    private DuAdListener listener;
    private NativeAd realSource;

    public DuNativeAd(Context context, int sid, int channel) {
        this.context = context.getApplicationContext();
        this.sid = sid;
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                realSource = new TestNativeAd();
                if (listener != null) {
                    listener.onAdLoaded(DuNativeAd.this);
                }
            }
        }, LOAD_MILLIS);
    }

    public NativeAd getRealSource() {
        return realSource;
    }

    private class TestNativeAd implements NativeAd {
        private final AdmobNativeAd admobNativeAd = new AdmobNativeAd();
        private DuAdDataCallBack callback;

        TestNativeAd() {
            admobNativeAd.contentAd = new NativeContentAd();
        }

        @Override
        public void setMobulaAdListener(DuAdDataCallBack callback) {
            this.callback = callback;
        }

        @Override
        public void destroy() {
            callback = null;
        }

        @Override
        public int getAdChannelType() {
            return CHANNEL_TYPE_ADMOB_CONTENT;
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
            return "android.resource://" + context.getPackageName() + "/drawable/app_icon";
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
            return "admob";
        }

        @Override
        public float getAdStarRating() {
            return 0;
        }

        @Override
        public String getAdTitle() {
            return "Test ad " + sid;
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
            return -1;
        }

        @Override
        public Object getRealData() {
            return admobNativeAd;
        }

        @Override
        public String getId() {
            return null;
        }

        @Override
        public String getSourceType() {
            return "admob";
        }

        @Override
        public void registerViewForInteraction(View view) {
            registerViewForInteraction(view, null);
        }

        @Override
        public void registerViewForInteraction(View view, List<View> clickViews) {
            StatsReporter.reportShow(context, sid);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsReporter.reportClick(context, sid);
                    if (callback != null) {
                        callback.onAdClick();
                    }
                }
            });
        }

        @Override
        public void unregisterView() {
        }

        @Override
        public int getSid() {
            return sid;
        }

        @Override
        public View getCardView() {
            return null;
        }
    }
}
