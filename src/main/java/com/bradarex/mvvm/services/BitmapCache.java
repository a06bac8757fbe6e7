package com.bradarex.mvvm.services;

import android.graphics.Bitmap;

/**
 * Bitmaps keyed by URI string; LruBitmapCache provides this through getShareService.
 */
public interface BitmapCache {
    void put(String uri, Bitmap bitmap);
    Bitmap get(String uri);
}
