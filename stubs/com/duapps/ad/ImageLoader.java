/*
 * Stand-in for the DU ad network's image loader: opens an image URL through the ContentResolver
 * (file, content and android.resource URIs), decodes it off the main thread, keeps it, and sets
 * and reports it on the main thread.
 */
package com.duapps.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    public static final int REASON_UNREADABLE = 1;
    private static final ImageLoader instance = new ImageLoader();

    private final Map<String, Bitmap> cache = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public static ImageLoader getInstance() {
        return instance;
    }

    /** The ad network hands its application over when it starts. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void preload(final String url) {
        if (context == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                decode(context, url);
            }
        });
    }

    public void displayImage(final String url, final ImageView view, final ImageLoadingListener listener) {
        listener.onLoadingStarted(url, view);
        final Context viewContext = view.getContext().getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(viewContext, url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            listener.onLoadingFailed(url, view, REASON_UNREADABLE);
                        } else {
                            view.setImageBitmap(bitmap);
                            listener.onLoadingComplete(url, view, bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(Context context, String url) {
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(url))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
        if (bitmap != null) {
            cache.put(url, bitmap);
        }
        return bitmap;
    }
}
