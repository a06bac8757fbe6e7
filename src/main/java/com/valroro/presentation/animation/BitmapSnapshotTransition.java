/*
 * Cross-fades a slide by stacking two image views in the texture view's parent: a plain ImageView
 * showing toBitmap underneath and a MaskedImageView showing fromBitmap on top. The top view's mask
 * is a frame-sized bitmap that ShapeMaskAnimation drives. start places both views at the slide
 * frame's position and size. When the mask animation ends, onFinished removes the overlay and
 * recycles its mask before notifying the listener. The snapshot view stays in the container until
 * stop removes it.
 */
package com.valroro.presentation.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valroro.iphone.GraphicsUtils;
import com.valroro.utils.BitmapUtils;
import com.valroro.utils.MaskedImageView;

public class BitmapSnapshotTransition extends TextureTransition {

	private ImageView snapshotView;
	private MaskedImageView overlay;
	private Bitmap bitmap;
	private FrameLayout container;

	@Override
	public void start() {

		// Kept as a field because onFinished removes the overlay from this same container.
		container = (FrameLayout) textureView.getParent();
		frame = slideView.getFrame();

		int left = (int) frame.left;
		int top = (int) frame.top;
		int right = (int) frame.right;
		int bottom = (int) frame.bottom;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) frame.width(), (int) frame.height());

		snapshotView = new ImageView(slideView.getContext());
		snapshotView.setLayoutParams(params);
		// The snapshot is added before the overlay, so the overlay is drawn above it in the
		// FrameLayout.
		container.addView(snapshotView);
		snapshotView.setImageBitmap(toBitmap);
		snapshotView.setX(left);
		snapshotView.setY(top);

		int width = (int) frame.width();
		int height = (int) frame.height();
		Paint paint = GraphicsUtils.getBitmapPaint();

		// The previous mask bitmap, null on the first start, is passed to prepareBitmap with the
		// frame size. The result is then filled edge to edge with the shared bitmap paint and used
		// as the overlay's mask.
		bitmap = BitmapUtils.prepareBitmap(bitmap, width, height);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawRect(0, 0, width, height, paint);

		overlay = new MaskedImageView(slideView.getContext());
		overlay.setBackgroundColor(0);
		overlay.setMaskConfig(bitmap, 0, 0, width, height, false, false, null);
		overlay.setLayoutParams(params);
		container.addView(overlay);
		overlay.setImageBitmap(fromBitmap);
		overlay.setX(left);
		overlay.setY(top);
		// Only the flag bits under 0x3000000 are passed on to ShapeMaskAnimation.
		int animIn = getFlags() & 0x3000000;
		ShapeMaskAnimation fadeAnim = new ShapeMaskAnimation(overlay, true, animIn, false);
		fadeAnim.setDuration((long) getDuration());
		final BitmapSnapshotTransition self = this;
		fadeAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				onFinished(self, true);
			}
		});
		overlay.startAnimation(fadeAnim);

	}

	@Override
	public int getFlagMask() {
		return 50331840;
	}

	@Override
	public void onFinished(ViewAnimation animation, boolean succeed) {
		// The overlay is released and the mask recycled before the listener hears of the end.
		// snapshotView is left in place for stop.
		container.removeView(overlay);
		overlay.release();
		overlay = null;
		BitmapUtils.recycle(bitmap);
		listener.onFinished(animation, succeed);
	}

	@Override
	public int getExtraFlags() {
		return 0;
	}

	/**
	 * Removes the snapshot view that onFinished leaves behind, then lets the base class stop.
	 */
	@Override
	public void stop() {
		((FrameLayout) textureView.getParent()).removeView(snapshotView);
		snapshotView = null; 
		super.stop();
	}

}
