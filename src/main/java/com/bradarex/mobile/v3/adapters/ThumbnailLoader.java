/*
 * Loads one thumbnail into an image view. A cached bitmap is bound right away. Otherwise the view
 * shows a placeholder and, when online, a download task is queued on the shared image executor.
 * The view is tied to its task through an AsyncDrawable, so a recycled view either keeps an
 * in-flight load of the same key or cancels the old one. The caller's ImageBinder draws the image
 * once it is cached.
 */
package com.bradarex.mobile.v3.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.BitmapCache;
import com.bradarex.mvvm.services.ServiceLocator2;

public class ThumbnailLoader {
    private final Context context;
    private final int size;
    private final String key;
    private final AccountModel entity;
    private final ImageView imageView;
    private final ImageBinder callback;
    private final int placeholderRes;
    private final BitmapCache cache = ServiceLocator2.getBitmapCache();
    private final ImageExecutor executor;

    public ThumbnailLoader(final Context context,
                           final int size,
                           final String key, final AccountModel entity,
                           final ImageView imageView,
                           final ImageBinder callback,
                           final int placeholderRes) {

        this.context = context;
        this.size = size;
        this.entity = entity;
        this.key = key;
        this.imageView = imageView;
        this.callback = callback;
        this.placeholderRes = placeholderRes;
        this.executor = ImageExecutor.getInstance();
    }

    public void load() {
        // The cache is checked by key, and the binder is handed only the key to draw from.
        if(cache.get(this.key) != null) {
            callback.bindImage(imageView, this.key);
        } else {
            // Asked before the placeholder replaces the drawable that ties the view to its task.
            boolean load = shouldLoad(key, imageView);
            // Clears what the recycled view showed before, then shows the placeholder. A view still
            // loading this key keeps its drawable, which already shows the placeholder.
            if (load) {
                imageView.setBackground(null);
                imageView.setImageResource(placeholderRes);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            // When offline, no task starts and the view keeps the plain placeholder until load
            // runs again.
            if (ViewModels.getConnectionState().getOnline().get()) {
                Bitmap placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), placeholderRes);

                if (load) {
                    ImageDownloadTask task = new ImageDownloadTask(imageView, size, key, entity, new ImageDownloadTask.ImageLoadListener() {
                        @Override
                        public void onImageLoaded(final ImageView view, final String url) {
                            callback.bindImage(view, url);
                        }
                    });

                    // The drawable shows the placeholder bitmap and ties the view to this task, so
                    // taskForView finds the task on the next bind.
                    ImageDownloadTask.AsyncDrawable drawable = new ImageDownloadTask.AsyncDrawable(context.getResources(), placeholderBitmap, task);
                    imageView.setImageDrawable(drawable);

                    // Submitted after the drawable is set, so the task's identity check in its
                    // callback finds the task on the view.
                    executor.submit(task);
                }
            }
        }
    }

    private boolean shouldLoad(String url, ImageView imageView) {
        ImageDownloadTask imageDownloadTask = ImageDownloadTask.taskForView(imageView);
        if(imageDownloadTask != null) {
            // The same key is already loading into this view, so nothing is restarted.
            if(imageDownloadTask.getKey().equals(url)) {
                return false;
            }

            // A different key means the view was recycled, so the old task is interrupted or
            // removed from the queue before the new one starts.
            executor.cancel(imageDownloadTask);
        }

        return true;
    }

    interface ImageBinder {
        void bindImage(final ImageView view, final String url);
    }
}
