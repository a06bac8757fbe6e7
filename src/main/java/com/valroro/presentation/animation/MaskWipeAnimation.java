/*
 * Reveals or hides a MaskedImageView by painting a new mask bitmap on every frame and passing it
 * to setMaskBitmap. The framework's initialize call records the size that applyTransformation
 * relies on. At the end the mask is fully opaque going forward and fully transparent in reverse;
 * in between, blurred opaque strips grow across a transparent mask.
 */
package com.valroro.presentation.animation;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.valroro.utils.MaskedImageView;

public class MaskWipeAnimation extends Animation {

	private float width;
	private float height;
	private MaskedImageView view;
	private boolean reverse;

	public MaskWipeAnimation(MaskedImageView view, boolean reverse) {
		this.view = view;
		this.reverse = reverse;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float segmentWidth = width / 8;
		float segmentHeight = height / 8;

		// The grid uses cells an eighth of the view in size; for width 800, segmentWidth is 100
		// and countX is 8.99, so columns 0 through 8 are drawn.
		float countX = (width + segmentWidth - 1) / segmentWidth;
		float countY = (height + segmentHeight - 1) / segmentHeight;

		// a fresh mask is drawn for every frame
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		Bitmap maskBitmap = Bitmap.createBitmap((int) width, (int) height,
				config);
		Canvas c2 = new Canvas(maskBitmap);
		Paint p2 = new Paint();
		if (interpolatedTime >= 1) {
			int alpha = reverse ? 0 : 0xFFFFFFFF;
			p2.setColor(alpha);
			c2.drawRect(0, 0, width, height, p2);
		} else {
			p2.setColor(0);
			c2.drawRect(0, 0, width, height, p2);

			if (interpolatedTime > 0) {
				p2.setColor(0xFFFFFFFF);
				p2.setStyle(Paint.Style.FILL);
				p2.setAntiAlias(true);
				float blurRadius = 0.01f * width;
				MaskFilter filter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
				p2.setMaskFilter(filter);

				// There are two passes of three staggered strips per cell, on every other row. The
				// second pass shifts left by half a segment and reaches one row lower, so the
				// strips overlap.
				for (int repeat = 0; repeat < 2; repeat++) {
					for (int row = 0; row < 3; row++) {
						for (float segmentY = 0; segmentY < countY; segmentY += 2) {
							for (float segmentX = 0; segmentX < countX; segmentX++) {
								// Strip width tracks time: forward it is interpolatedTime times
								// segmentWidth, and reverse it shrinks from segmentWidth toward
								// zero. For a 100-pixel segment at time 0.25, that is 25 forward
								// and 75 in reverse.
								float offset = reverse ? -interpolatedTime
										* segmentWidth + segmentWidth
										: interpolatedTime * segmentWidth;
								float x = segmentX * segmentWidth - segmentWidth
										+ (row * segmentWidth) - repeat
										* segmentWidth / 2;
								float y = segmentY * segmentHeight;
								RectF r = new RectF(x, y, x + offset,
										(segmentY + repeat) * segmentHeight
												+ segmentHeight);
								c2.drawRect(r, p2);
							}
						}
					}
				}
			}
		}

		view.setMaskBitmap(maskBitmap);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		this.width = width;
		this.height = height;
		super.initialize(width, height, parentWidth, parentHeight);
	}

}
