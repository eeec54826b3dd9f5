// Stand-in for the photo selector library's (com.ccwant.photo.selector) image loader: decodes a
// downsampled bitmap of a file off the main thread and sets it on the ImageView on the main thread.
package com.ccwant.photo.selector.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class CCwantImageLoader {

    private static CCwantImageLoader sInstance;

    private final int mDefaultSize;
    /** The path each view asked for last (main thread only), so a reused grid cell gets only that image. */
    private final Map<ImageView, String> mRequested = new WeakHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "CCwantImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private CCwantImageLoader(Context context) {
        mDefaultSize = context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public static synchronized CCwantImageLoader getIntance(Context context) {
        if (sInstance == null) {
            sInstance = new CCwantImageLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    public void ImageLoader(final String path, final ImageView imageView) {
        mRequested.put(imageView, path);
        imageView.setImageDrawable(null);
        final int width = imageView.getWidth() > 0 ? imageView.getWidth() : mDefaultSize;
        final int height = imageView.getHeight() > 0 ? imageView.getHeight() : mDefaultSize;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, width, height);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && path.equals(mRequested.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
