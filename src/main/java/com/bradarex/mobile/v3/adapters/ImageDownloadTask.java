/*
 * Runnable that fetches one thumbnail through the session service and, if its image view still
 * points to it, tells a listener the image is ready. The view is tied to its task through an
 * AsyncDrawable placeholder that holds a weak reference back to the task. This lets taskForView
 * find which task a recycled view is waiting on. The task holds the view only weakly as well. The
 * worker thread is recorded while run executes, so a canceller can interrupt it.
 */
package com.bradarex.mobile.v3.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.BitmapCache;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.lang.ref.WeakReference;
import java.net.URI;

public class ImageDownloadTask implements Runnable {

    /**
     * volatile because it is written on the pool thread and read by whichever thread cancels the
     * task.
     */
    private volatile Thread workerThread;

    public Thread getWorkerThread() {
        return workerThread;
    }

    public static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ImageDownloadTask> taskRef;

        public AsyncDrawable(Resources resources, Bitmap bitmap, ImageDownloadTask task) {
            super(resources, bitmap);
            // Weak, so the drawable, which lives in the view, does not keep a finished or
            // cancelled task alive.
            taskRef = new WeakReference<ImageDownloadTask>(task);
        }

        public ImageDownloadTask getTask() {
            return taskRef.get();
        }
    }

    public static interface ImageLoadListener {
        void onImageLoaded(final ImageView imageView, final String key);
    }

    private final WeakReference<ImageView> viewRef;
    private final int size;
    private final String key;
    private final AccountModel entity;
    private final ImageLoadListener listener;
    private final BitmapCache cache = ServiceLocator2.getBitmapCache();

    public ImageDownloadTask(final ImageView imageView,
                             final int size,
                             final String key,
                             final AccountModel entity,
                             final ImageLoadListener listener) {
        viewRef = new WeakReference<ImageView>(imageView);
        this.size = size;
        this.key = key;
        this.entity = entity;
        this.listener = listener;
    }

    public String getKey() {
        return key;
    }

    public static ImageDownloadTask taskForView(ImageView view) {
        // A null view, or one showing any other drawable, yields null, meaning no task is tied to
        // the view.
        if(view != null) {
            final Drawable drawable = view.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getTask();
            }
        }

        return null;
    }

    @Override
    public void run() {
        workerThread = Thread.currentThread();
        try {
        // The key doubles as the download URI; URI.create throws IllegalArgumentException if the
        // key is malformed.
        ServiceLocator2.getSessionService().downloadThumbnail(URI.create(key), entity, size, new ResultCallback<Bitmap>() {
            @Override
            public void onResult(final Bitmap result) {
                final ImageView view = viewRef.get();
                if(view != null) {
                    ImageDownloadTask targetTask = taskForView(view);
                    // If we're still the task associated with the target view
                    // and we have a cached copy of the image, notify that the
                    // image load has occurred...
                    if (ImageDownloadTask.this == targetTask) {
                        // The listener is told only when the cache holds a bitmap under the key;
                        // the bitmap passed to this callback is not used here.
                        if(cache.get(ImageDownloadTask.this.key) != null) {
                            listener.onImageLoaded(view, ImageDownloadTask.this.key);
                        }
                    }
                }
            }
        });
        } finally {
            // Cleared in finally, so a later cancel does not interrupt a pool thread that has
            // moved on to another task.
            workerThread = null;
        }
    }
}
