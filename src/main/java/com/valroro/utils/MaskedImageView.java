/*
 * An ImageView that shows its image through a mask bitmap placed at an offset, optionally anchored
 * from the right or bottom edge and clipped to a rectangle. Each onDraw copies the drawable's
 * bitmap and draws the stored source bitmap onto that copy. It then renders the mask into a
 * reusable buffer of the same size and composites the buffer over the copy with
 * BlendModes.MASK_MODE. A lock object guards the bitmaps and configuration used by setImageBitmap,
 * setMaskBitmap, setMaskConfig, release and onDraw, and once release has run, onDraw draws
 * nothing.
 */
package com.valroro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.api.O2Log;

public class MaskedImageView extends ImageView {

	private Bitmap sourceBitmap;
	private Bitmap maskBitmap;
	/**
	 * Scratch buffer reused across draws, resized to the source size by BitmapUtils.ensureSize and
	 * recycled by release.
	 */
	private Bitmap maskedResult;
	private Rect clipRect;
	private int maskX;
	private int maskY;
	private int maskRightInset;
	private int maskBottomInset;
	private boolean anchorRight;
	private boolean anchorBottom;
	private boolean released;
	private final Object lock = new Object();

	/**
	 * Draws onto src and returns that same bitmap; if memory runs out or drawing throws, the error
	 * is logged and src is returned in whatever state it reached.
	 */
	private Bitmap applyMask(Bitmap src) {
		Canvas c;
		Paint p;
		
		try {
			c = new Canvas(src);

			p = GraphicsUtils.getBitmapPaint();
			p.setAntiAlias(true);
			maskedResult = BitmapUtils.ensureSize(maskedResult, src.getWidth(), src.getHeight());
			Canvas maskDrawer = new Canvas(maskedResult);
			// The buffer may hold the previous frame's mask, so it is cleared before the mask is
			// drawn again.
			maskedResult.eraseColor(Color.TRANSPARENT);

			// When anchored, the inset is subtracted, e.g. maskX 100 with a right inset of 20
			// places the mask at x 80.
			int x = !anchorRight ? maskX
					: maskX - maskRightInset;
			int y = !anchorBottom ? maskY
					: maskY - maskBottomInset;

			// The clip rectangle is converted into the mask's own coordinates, e.g. a 50x50 mask
			// at (80,0) clipped to (100,0,200,200) draws mask region (20,0,50,50) into
			// (100,0,130,50).
			if (this.clipRect != null) {
				int right = x + maskBitmap.getWidth();
				int bottom = y + maskBitmap.getHeight();
				Rect drawRectInClipRect = new Rect(x, y, right, bottom);
				// When the mask lies fully outside the clip, nothing is drawn and the buffer stays
				// transparent.
				if (drawRectInClipRect.intersect(clipRect)) {
					final int left = drawRectInClipRect.left - x;
					final int top = drawRectInClipRect.top - y;
					right = left + drawRectInClipRect.width();
					bottom = top + drawRectInClipRect.height();
					Rect maskClipRect = new Rect(left, top, right, bottom);

					maskDrawer.drawBitmap(this.maskBitmap, maskClipRect,
							drawRectInClipRect, p);
				}
			} else {
				maskDrawer.drawBitmap(maskBitmap, x, y, p);
			}

			c.drawBitmap(sourceBitmap, 0, 0, p);
			// The transfer mode is set only after the source is drawn, so only the mask pass is
			// blended with it.
			p.setXfermode(BlendModes.MASK_MODE);
			c.drawBitmap(maskedResult, 0, 0, p);
		} catch (OutOfMemoryError oom) {
			O2Log.e("MaskedImageView", "Out of memory creating custom bitmap", oom);
			O2Log.caughtException(oom);
		} catch (Exception ex) {
			O2Log.e("MaskedImageView", "Drawing custom bitmap failed", ex);
		}

		return src;
	}
	
	public MaskedImageView(Context context) {
		super(context);
	}

	public void release() {
		//Drawing is skipped once released.
		synchronized(this.lock) {
			// Recycling under the lock keeps the buffer from being freed while onDraw is using it.
			BitmapUtils.recycle(maskedResult);
			released = true;
		}
	}
	
	public void setMaskOffset(int x, int y) {
		maskX = x;
		maskY = y;
		invalidate();
	}
	
    /**
     * Stores every mask setting at once but does not call invalidate, so the caller must trigger a
     * redraw.
     */
    public void setMaskConfig(Bitmap bm, int maskX, int maskY, int maskRightInset, int maskBottomInset, boolean anchorRight, boolean anchorBottom, Rect clipRect) {
    	synchronized(this.lock) {
	    	maskBitmap = bm;
			this.maskX = maskX;
			this.maskY = maskY;
			this.maskRightInset = maskRightInset;
			this.maskBottomInset = maskBottomInset;
			this.anchorRight = anchorRight;
			this.anchorBottom = anchorBottom;
			this.clipRect = clipRect;
    	}
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
		synchronized(this.lock) {
			if (released)
				return;
			try {
				Drawable drawable = getDrawable();
	
				// Zero-sized views are skipped, and the drawable must be a BitmapDrawable because
				// of the cast. The bitmap is copied as mutable ARGB_8888 so the mask can draw on
				// it without changing the original.
				if (drawable != null && getWidth() != 0 && getHeight() != 0)
					canvas.drawBitmap(applyMask(((BitmapDrawable) drawable)
							.getBitmap()
							.copy(Bitmap.Config.ARGB_8888, true)), 0, 0, null);
	
			} catch (OutOfMemoryError oom) {
				O2Log.e("MaskedImageView", "Out of memory onDraw", oom);
				O2Log.caughtException(oom);
			}
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		synchronized(this.lock) {
			sourceBitmap = bitmap;
			// The bitmap is kept in sourceBitmap as well, because applyMask draws from that field.
			super.setImageBitmap(bitmap);
		}
	}
	
	public void setMaskBitmap(Bitmap bitmap) {
		synchronized(this.lock) {
			maskBitmap = bitmap;
		}
		invalidate();
	}

	public void setMaskX(int maskX) {
		this.maskX = maskX;
		invalidate();
	}

	public void setMaskY(int maskY) {
		this.maskY = maskY;
		invalidate();
	}
}
