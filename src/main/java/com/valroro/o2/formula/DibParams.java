package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The layout of the 32-bit pixels an EMF bitmap record is drawn from: byte length, bits per
 * component and per pixel, bytes per row and the bitmap info flags handed to createBitmap.
 */
public class DibParams extends BaseValue {
    public int length = 0;
    public int bitsPerComponent = 0;
    public int bitsPerPixel = 0;
    public int bytesPerRow = 0;
    public int bitmapInfo = 0;
}
