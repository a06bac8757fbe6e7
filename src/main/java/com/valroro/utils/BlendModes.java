package com.valroro.utils;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

/**
 * Shared transfer modes for masks and effect layers. In Porter-Duff terms the destination is what
 * is already in the bitmap and the source is what is being drawn.
 */
public final class BlendModes {

	/** Keeps the destination only where the source (the mask) is opaque. */
	public static final Xfermode dstIn = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	/** Removes the destination where the source is opaque. */
	public static final Xfermode dstOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

	/** Applies a mask drawn over the content: the content stays where the mask is opaque. */
	public static final Xfermode MASK_MODE = dstIn;

	/** Cuts the drawn shape out of a mask, so the masked image shows less where it lies. */
	public static final Xfermode blend = dstOut;

	/** Multiplies the content by the filter colour: black hides it, white leaves it. */
	public static final Xfermode FILTER_MODE = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);

	/** Paints the filtered layer only over the content's own pixels. */
	public static final Xfermode TINT_MODE = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

	/** Keeps the darker of the content and the filtered layer in each channel. */
	public static final Xfermode DARKEN_MODE = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);

	private BlendModes() {
	}
}
