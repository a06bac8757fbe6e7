/*
 * Builds a new mask bitmap each frame for a MaskedImageView in which two mirrored arms sweep from
 * the top centre down both sides to the bottom centre over 0 to 180 degrees. initialize stores the
 * view size used for the bitmap and all path points. Forward, the white area grows until the mask
 * is all white at t = 1; with reverse, the white area is the unswept remainder and becomes all
 * transparent at t = 1.
 */
package com.valroro.presentation.animation;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.valroro.utils.MaskedImageView;

public class HalfSweepAnimation extends Animation {
	private MaskedImageView target;
	private float width;
	private float height;
	private boolean reverse;

	public HalfSweepAnimation(MaskedImageView v, boolean reverse) {
		target = v;
		this.reverse = reverse;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float startAngle = 0;
		float endAngle = 180;
		// Interpolated time maps to 0..180 degrees; t = 0.5 gives 90.
		float currentAngle = startAngle + (endAngle - startAngle) * interpolatedTime;

		Bitmap maskBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
		Canvas maskCanvas = new Canvas(maskBitmap);

		Paint maskPaint = new Paint();
		if (interpolatedTime >= 1) {
			maskPaint.setColor(reverse ? Color.TRANSPARENT : Color.WHITE);
			maskCanvas.drawRect(0, 0, width, height, maskPaint);
		} else {
			// Before the sweep starts (t <= 0) the mask stays transparent in both modes.
			maskPaint.setColor(Color.TRANSPARENT);
			maskCanvas.drawRect(0, 0, width, height, maskPaint);
			if (interpolatedTime > 0) {

				maskPaint.setColor(Color.WHITE);
				maskPaint.setStyle(Paint.Style.FILL);
				maskPaint.setAntiAlias(true);
				float edgeWidth = 0.01f * width;
				BlurMaskFilter maskFilter = new BlurMaskFilter(edgeWidth, BlurMaskFilter.Blur.NORMAL);
				maskPaint.setMaskFilter(maskFilter);

				Path path = new Path();
				float x1 = 0;
				float y1 = 0;

				if (reverse) {
					if (currentAngle < 45) {
						// x1 spreads symmetrically from the top centre: at 22.5 degrees x1 = width
						// / 4, so the remainder leaves out the triangle from the centre to (width
						// / 4, 0) and (3 * width / 4, 0).
						x1 = currentAngle / 45f * width / 2;
						y1 = 0;
						path.moveTo(width / 2, height / 2);
						path.lineTo(width / 2 - x1, y1);
						path.lineTo(0, 0);
						path.lineTo(0, height);
						path.lineTo(width, height);
						path.lineTo(width, 0);
						path.lineTo(width / 2 + x1, y1);
					} else if (currentAngle < 135) {
						x1 = 0;
						// Between 45 and 135 degrees both arms descend the sides together, with y1
						// going from 0 to height; at 90 degrees only the part below height / 2
						// remains.
						y1 = (currentAngle - 45) / 90f * height;
						path.moveTo(width / 2, height / 2);
						path.lineTo(width, y1);
						path.lineTo(width, height);
						path.lineTo(0, height);
						path.lineTo(0, y1);
					} else {
						// From 135 degrees the remaining triangle narrows along the bottom edge
						// and vanishes at 180 degrees, where x1 = width / 2.
						x1 = (currentAngle - 135) / 45f * (width / 2);
						y1 = height;
						path.moveTo(width / 2, height / 2);
						path.lineTo(width - x1, y1);
						path.lineTo(x1, y1);
					}
					path.close();
				} else {
					if (currentAngle < 45) {
						// first sector
						x1 = currentAngle / 45f * width / 2;
						y1 = 0;
						// Each forward path is one contour that passes through the centre twice,
						// tracing the left wedge and then the mirrored right wedge so both arms
						// are filled.
						path.moveTo(width / 2, height / 2);
						path.lineTo(width / 2, 0);
						path.lineTo(width / 2 - x1, y1);
						path.lineTo(width / 2, height / 2);
						path.lineTo(width / 2, 0);
						path.lineTo(width / 2 + x1, y1);
					} else if (currentAngle < 135) {
						// second sector
						x1 = 0;
						y1 = (currentAngle - 45) / 90f * height;
						path.moveTo(width / 2, height / 2);
						path.lineTo(width / 2, 0);
						path.lineTo(width, 0);
						path.lineTo(width, y1);
						path.lineTo(width / 2, height / 2);
						path.lineTo(width / 2, 0);
						path.lineTo(0, 0);
						path.lineTo(0, y1);
					} else {
						// third sector
						x1 = (currentAngle - 135) / 45f * (width / 2);
						y1 = height;
						path.moveTo(width / 2, height / 2);
						path.lineTo(width / 2, 0);
						path.lineTo(width, 0);
						path.lineTo(width, height);
						path.lineTo(width - x1, y1);
						path.lineTo(width / 2, height / 2);
						path.lineTo(width / 2, 0);
						path.lineTo(0, 0);
						path.lineTo(0, height);
						path.lineTo(x1, y1);
					}
					path.close();
				}

				maskCanvas.drawPath(path, maskPaint);
			}
		}
		target.setMaskBitmap(maskBitmap);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		this.width = width;
		this.height = height;
		super.initialize(width, height, parentWidth, parentHeight);
	}
}
