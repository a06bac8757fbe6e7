/*
 * Stacks two views in the texture view's parent for the transition and tears them down in two
 * stages. start places an image of toBitmap and a masked overlay of fromBitmap at the slide frame
 * and starts the sweep on the overlay. When the sweep ends, onFinished removes and releases the
 * overlay, recycles its mask and reports to view. The toBitmap image stays until stop removes it.
 */
package com.valroro.presentation.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valroro.utils.BitmapUtils;
import com.valroro.utils.MaskedImageView;

/**
 * Shows the incoming slide image beneath a masked copy of the outgoing one,
 * which is animated with a FullSweepAnimation.
 */
public class SplitImageTransition2 extends TextureTransition {
	private FrameLayout container;

	private ImageView imageView;

	private MaskedImageView overlayView;
	private Bitmap blankBitmap;

	@Override
	public int getFlagMask() {
		return 0;
	}

	@Override
	public int getExtraFlags() {
		return 0;
	}

	@Override
	public void start() {
		container = (FrameLayout) textureView.getParent();

		// Both views take the frame's size and top-left corner, with coordinates truncated to
		// ints.
		frame = slideView.getFrame();
		int x = (int) frame.left;
		int y = (int) frame.top;
		int x1 = (int) frame.right;
		int y1 = (int) frame.bottom;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) frame.width(), (int) frame.height());

		imageView = new ImageView(slideView.getContext());
		imageView.setLayoutParams(params);
		container.addView(imageView);

		imageView.setImageBitmap(toBitmap);
		imageView.setX(x);
		imageView.setY(y);

		int w2 = (int) frame.width();
		int h2 = (int) frame.height();

		Paint maskPaint = new Paint();

		// The mask is filled edge to edge with a default Paint, which is opaque black.
		blankBitmap = BitmapUtils.createBitmap(blankBitmap, w2, h2);
		Canvas c = new Canvas(blankBitmap);
		c.drawRect(0, 0, w2, h2, maskPaint);

		overlayView = new MaskedImageView(slideView.getContext());
		overlayView.setBackgroundColor(Color.TRANSPARENT);
		overlayView.setMaskConfig(blankBitmap, 0, 0, // x, y
				w2, h2, // width, height
				false,// fallOffFade,
				false,// unmaskedFade,
				null); // Animation

		overlayView.setLayoutParams(params);
		// The overlay is added after imageView, so it draws on top of it.
		container.addView(overlayView);

		overlayView.setImageBitmap(fromBitmap);
		overlayView.setX(x);
		overlayView.setY(y);
		
		FullSweepAnimation sweepWipeAnimation = new FullSweepAnimation(
				overlayView, true);
		sweepWipeAnimation.setDuration((long) getDuration());
		sweepWipeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				// This passes the transition itself, not the sweep animation, and marks the end as
				// reached.
				onFinished(SplitImageTransition2.this, true);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});

		overlayView.startAnimation(sweepWipeAnimation);
	}

	@Override
	public void onFinished(ViewAnimation animation, boolean isEndOfAnimation) {
		container.removeView(overlayView);
		overlayView.release();
		// overlayView is nulled here, so each start pairs with one onFinished; a second call would
		// find no overlay to release.
		overlayView = null;
		BitmapUtils.recycleBitmap(blankBitmap);

		view.onFinished(animation, isEndOfAnimation);
	}

	@Override
	public void stop() {
		// The container is looked up again from textureView instead of using the container field.
		FrameLayout container = (FrameLayout) textureView.getParent();
		container.removeView(imageView);
		imageView = null;

		super.stop();
	}

}
