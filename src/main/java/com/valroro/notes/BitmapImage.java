/*
 * Holds a decoded Android bitmap together with the source image's dimensions and pixel-format
 * parameters.
 */
package com.valroro.notes;

import android.graphics.Bitmap;

import com.valroro.o2.formula.Geometry.Bitmap2;

class BitmapImage extends Bitmap2 {
  public Bitmap bitmap;
  public int width;
  public int height;
  public int bitsPerComponent;
  public int bitsPerPixel;
  public int bitmapInfo;
}
