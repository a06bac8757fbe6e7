/*
 * Keeps decoded bitmaps in memory by string key and evicts the least recently used ones once their
 * total size passes one eighth of the heap limit.
 */
package com.bradarex.mvvm.services.bitmapcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.bradarex.mvvm.services.BitmapCache;

/**
 * Simple LRU lookaside cache
 */

public class LruBitmapCache implements BitmapCache {

    private final Context context;
    private LruCache<String, Bitmap> bitmapLruCache;

    public LruBitmapCache(Context context){
        this.context = context;
        // Both sides are counted in kilobytes: the heap limit and each bitmap's byte count are
        // divided by 1024. A 256 MB limit gives 262144 KB, so the budget is 262144 / 8 = 32768 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        bitmapLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return entrySize(key, value);
            }

            protected int entrySize(String key, Bitmap value)
            {
                return value.getByteCount() / 1024;
            }
        };
    }

    @Override
    public void put(String key, Bitmap bitmap) {
        // LruCache throws on a null key or value, so such pairs are silently dropped here instead.
        if (key != null && bitmap != null) {
            bitmapLruCache.put(key, bitmap);
        }
    }

    @Override
    public Bitmap get(String key) {
        // A miss or an evicted entry returns null, and the caller must decode the bitmap again.
        return bitmapLruCache.get(key);
    }
}
