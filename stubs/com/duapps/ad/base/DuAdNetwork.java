/*
 * Stand-in for the DU ad network's entry point: reads the ad configuration from the app's assets
 * and hands its video part to AdConfig, posts a notification ad for a placement and reports it
 * viewed, and logs reported events. The network's servers are not part of this program.
 */
package com.duapps.ad.base;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dianxinos.outerads.ad.notification.INotificationCallback;
import com.duapps.ad.ImageLoader;
import com.duapps.ad.adapter.AdConfig;
import com.duapps.ad.video.AdResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class DuAdNetwork {
    public static final String CONFIG_FILE = "ad_config.json";
    private static final String TAG = "DuAdNetwork";
    private static final DuAdNetwork instance = new DuAdNetwork();
    private static Application application;

    public static DuAdNetwork getInstance() {
        return instance;
    }

    public static void initWithJsonInAssets(Application app) {
        application = app;
        ImageLoader.getInstance().init(app);
        try (InputStream in = app.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            AdConfig.load(new JSONObject(out.toString("UTF-8")));
            Log.i(TAG, "initialised from " + CONFIG_FILE);
        } catch (Exception e) {
            Log.e(TAG, "no ad configuration in " + CONFIG_FILE, e);
        }
    }

    public void setNotificationParams(final int sid, final INotificationCallback callback) {
        if (application == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotificationManager nm = (NotificationManager) application.getSystemService(Application.NOTIFICATION_SERVICE);
                Notification.Builder builder = new Notification.Builder(application)
                        .setSmallIcon(application.getApplicationInfo().icon)
                        .setContentTitle("Test ad " + sid)
                        .setAutoCancel(true);
                if (Build.VERSION.SDK_INT >= 26) {
                    nm.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW));
                    builder.setChannelId(TAG);
                }
                nm.notify(sid, builder.build());
                callback.result(new AdResult(true, false));
            }
        });
    }

    public static void reportEvent(String event, Bundle params) {
        Log.d(TAG, "event " + event + " " + params);
    }

    public static String getAdmobTestDeviceId() {
        return null;
    }
}
