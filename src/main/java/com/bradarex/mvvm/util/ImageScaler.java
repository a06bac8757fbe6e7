package com.bradarex.mvvm.util;

import android.graphics.Bitmap;

/**
 * Scales thumbnails for display.
 */
public class ImageScaler {

    /**
     * Scales the bitmap, keeping its aspect ratio, so that its longer side is length pixels; for
     * example 400x200 with length 100 gives 100x50.
     */
    public static Bitmap scale(Bitmap bitmap, int length) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > height) {
            height = Math.max(1, height * length / width);
            width = length;
        } else {
            width = Math.max(1, width * length / height);
            height = length;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
