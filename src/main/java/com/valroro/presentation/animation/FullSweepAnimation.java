/*
 * Builds, on every frame, a new mask bitmap for a MaskedImageView in which a wedge sweeps
 * clockwise from the top centre through a full turn. initialize stores the view size that
 * applyTransformation uses for the bitmap and for every path point, so it must run before the
 * first frame. Forward, the white area grows from none to the whole box; with reverse, the white
 * area is the part not yet swept and shrinks to nothing.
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

public class FullSweepAnimation extends Animation {
	private MaskedImageView target;
	private float width;
	private float height;
	private boolean reverse;

	public FullSweepAnimation(MaskedImageView v, boolean reverse) {
		target = v;
		this.reverse = reverse;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float startAngle = 0;
		float endAngle = 360;
		// Maps the 0..1 interpolated time onto 0..360 degrees; t = 0.25 gives 90.
		float currentAngle = startAngle + (endAngle - startAngle) * interpolatedTime;

		Bitmap maskBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
		Canvas maskCanvas = new Canvas(maskBitmap);

		Paint maskPaint = new Paint();
		// From t = 1 on the mask is uniform, all white forward and all transparent in reverse, and
		// no path is drawn.
		if (interpolatedTime >= 1) {
			maskPaint.setColor(reverse ? Color.TRANSPARENT : Color.WHITE);
			maskCanvas.drawRect(0, 0, width, height, maskPaint);
		} else {
			// Before the sweep starts (t <= 0, for example during a start offset) a reverse mask
			// is all white, so the whole box counts as unswept; otherwise the new bitmap stays
			// transparent.
			maskPaint.setColor(reverse && interpolatedTime <= 0 ? Color.WHITE : Color.TRANSPARENT);
			maskCanvas.drawRect(0, 0, width, height, maskPaint);
			if (interpolatedTime > 0) {

				// A point on a circle of radius half the longer side, measured clockwise from
				// straight up: sin gives x and -cos gives y because screen y grows downwards.
				float edgePointOffset = Math.max(width, height) / 2;
				float targetX = (float) (edgePointOffset * Math.sin(Math.toRadians(currentAngle)));
				float targetY = (float) (-edgePointOffset * Math.cos(Math.toRadians(currentAngle)));

				maskPaint.setColor(Color.WHITE);
				maskPaint.setStyle(Paint.Style.FILL);
				maskPaint.setAntiAlias(true);
				float edgeWidth = 0.01f * width;
				BlurMaskFilter maskFilter = new BlurMaskFilter(edgeWidth, BlurMaskFilter.Blur.NORMAL);
				maskPaint.setMaskFilter(maskFilter);

				Path path = new Path();

				// current sweep point
				float x = width / 2 + targetX;
				float y = height / 2 + targetY;
				path.moveTo(width / 2, height / 2);

				// draw connection to edge
				if (reverse) {
					if (currentAngle < 45) {
						// start first side
						x = width * ((45f + currentAngle) / 90f);
						y = 0;
						path.lineTo(x, y);
						// draw to corner
						x = width;
						y = 0;
						path.lineTo(x, y);
						// reverse second side
						x = width;
						y = height;
						path.lineTo(x, y);
						// reverse third side
						x = 0;
						y = height;
						path.lineTo(x, y);
						// reverse fourth side
						x = 0;
						y = 0;
						path.lineTo(x, y);
					} else if (currentAngle < 135) {
						// reverse second side
						x = width;
						// The edge point moves along each side linearly with the angle: at 90
						// degrees y is height / 2 whatever the box's proportions.
						y = ((currentAngle - 45f) / 90f) * height;
						path.lineTo(x, y);
						// reverse third side
						x = width;
						y = height;
						path.lineTo(x, y);
						// reverse fourth side
						x = 0;
						y = height;
						path.lineTo(x, y);
						// reverse first side
						x = 0;
						y = 0;
						path.lineTo(x, y);
					} else if (currentAngle < 225) {
						// reverse third side
						x = width - ((currentAngle - 135f) / 90f) * width;
						y = height;
						path.lineTo(x, y);
						// reverse fourth side
						x = 0;
						y = height;
						path.lineTo(x, y);
						// reverse first side
						x = 0;
						y = 0;
						path.lineTo(x, y);
					} else if (currentAngle < 315) {
						// reverse fourth side
						x = 0;
						y = height - ((currentAngle - 225f) / 90f) * height;
						path.lineTo(x, y);
						// reverse first side
						x = 0;
						y = 0;
						path.lineTo(x, y);
					} else {
						// reverse first side
						x = ((currentAngle - 315f) / 90f) * width;
						y = 0;
						path.lineTo(x, y);
					}
					// back to the middle of the top edge
					path.lineTo(width / 2, 0);
					path.close();
				} else {
					// Forward goes from the centre up to the top centre, adds every corner already
					// passed, then the current edge point, and closes back to the centre.
					path.lineTo(width / 2, 0);
					if (currentAngle < 45) {
						// first side will always be completed gradually
						x = width * ((45f + currentAngle) / 90f);
						y = 0;
					}
					// These ifs are not exclusive, so each threshold passed adds its corner and
					// the last one met sets x and y; at 90 degrees the path takes corner (width,
					// 0), then point (width, height / 2), a quarter of the box.
					if (currentAngle >= 45) {
						x = width;
						y = ((currentAngle - 45f) / 90f) * height;
						path.lineTo(x, 0);
					}
					if (currentAngle >= 135) {
						x = width - ((currentAngle - 135f) / 90f) * width;
						y = height;
						path.lineTo(width, height);
					}
					if (currentAngle >= 225) {
						x = 0;
						y = height - ((currentAngle - 225f) / 90f) * height;
						path.lineTo(0, height);
					}
					if (currentAngle >= 315) {
						x = width * ((currentAngle - 315f) / 90f);
						y = 0;
						path.lineTo(0, 0);
					}
					// draw to the current sweep point
					path.lineTo(x, y);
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
