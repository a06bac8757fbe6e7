/*
 * Replaces a slide view with a rotated snapshot in a MaskedImageView overlay and runs a
 * FullSweepAnimation on that overlay. animateView builds the overlay and records it in animStates
 * under the original view. The animation's end listener and direct calls both reach
 * removeAnimation, which sets the view's final visibility and frees the overlay and its bitmaps.
 * cancelAnimation uses the same entry to stop the sweep.
 */
package com.valroro.presentation.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.valroro.iphone.GraphicsUtils;
import com.valroro.notes.ShapeFrameView;
import com.valroro.presentation.SingleSlideView;
import com.valroro.utils.BitmapUtils;
import com.valroro.utils.MaskedImageView;

import java.util.HashMap;

/**
 * Plays a full-circle sweep by hiding the view and animating a masked snapshot overlay in its
 * place. The per-view state lets removeAnimation tear the overlay down again.
 */
public class FullSweepTransition extends DirectionalTransition {
	/**
	 * snapshot and maskBuffer are overwritten by each animateView call; removeAnimation recycles
	 * the per-view copies held in AnimationState.
	 */
	private Bitmap 							snapshot;
	private Bitmap							maskBuffer;
	private HashMap<View, AnimationState>	animStates	= new HashMap<View, AnimationState>();

	private class AnimationState {
		public MaskedImageView	overlayView;
		public SingleSlideView	parentView;
		public Bitmap			maskBitmap;
		public Bitmap			snapshotBitmap;
		public FullSweepAnimation		animation;
	}

	@Override
	public int getExtraFlags() {
		return 0;
	}

	@Override
	public int getFlagMask() {
		// Keeps the top two flag bits (0xC0000000). Bit 31 is read as the reverse flag here and in
		// removeAnimation.
		return -1073741824;
	}

	@Override
	protected ViewPropertyAnimator animateView(final View view) {
		final SingleSlideView parent = (SingleSlideView) view.getParent();
		// Without a parent there is nowhere to add the overlay, so nothing is animated and the
		// view keeps its visibility.
		if (parent == null) {
			return null;
		}
		final int flags = getFlags();
		final boolean reverse = (flags & 0x80000000) != 0;

		snapshot = BitmapUtils.createBitmap(null, view.getWidth(), view.getHeight());
		view.draw(new Canvas(snapshot));
		// The view is hidden once its pixels are captured, leaving only the overlay visible during
		// the sweep.
		view.setVisibility(View.INVISIBLE);

		final float rotation = view.getRotation();
		final Matrix m = new Matrix();
		m.setRotate(rotation, 0, 0);
		// Passing a rotation matrix gives a bitmap sized to the rotated bounds, so a 100x50 view
		// at 90 degrees yields 50x100; width and height below come from this result.
		final Bitmap rotated = Bitmap.createBitmap(snapshot, 0, 0, view.getWidth(), view.getHeight(), m, true);
		final int width = rotated.getWidth();
		final int height = rotated.getHeight();

		final Paint p = GraphicsUtils.getBitmapPaint();

		maskBuffer = BitmapUtils.createBitmap(null, width, height);
		Canvas c = new Canvas(maskBuffer);
		// Fills the whole mask buffer with the paint from GraphicsUtils.getBitmapPaint to give the
		// overlay its starting mask.
		c.drawRect(0, 0, width, height, p);

		final MaskedImageView overlayView = new MaskedImageView(view.getContext());
		overlayView.setBackgroundColor(Color.TRANSPARENT);
		overlayView.setMaskConfig(maskBuffer, 0, 0, width, height, false, false, null);
		overlayView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		parent.addView(overlayView);
		// Sized to the rotated bitmap and centred on the view's own bounds.
		final int overlayLeft = view.getLeft() + (view.getWidth() - width) / 2;
		final int overlayTop = view.getTop() + (view.getHeight() - height) / 2;
		// For that 50x100 result over a 100x50 view, the overlay sits at left + 25 and top - 25.
		overlayView.layout(overlayLeft, overlayTop, overlayLeft + width, overlayTop + height);
		overlayView.setImageBitmap(rotated);

		final FullSweepAnimation animation = new FullSweepAnimation(overlayView, reverse);
		animation.setDuration((long) getDuration());
		animation.setStartOffset((long) getDelay());
		final FullSweepTransition transition = this;
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// The view's final visibility and the teardown happen when the sweep ends, with no
				// outside call needed.
				transition.removeAnimation(view);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		AnimationState animState = new AnimationState();
		animState.overlayView = overlayView;
		animState.parentView = parent;
		animState.maskBitmap = maskBuffer;
		animState.snapshotBitmap = snapshot;
		animState.animation = animation;
		animStates.put(view, animState);

		overlayView.startAnimation(animation);

		// No property animator is returned, because the work runs as a view Animation on the
		// overlay.
		return null;
	}

	@Override
	void cancelAnimation(ShapeFrameView shape, boolean runCompletion, boolean cancel) {
		super.cancelAnimation(shape, runCompletion, cancel);
		// Clears any Animation on the shape itself; the sweep runs on the overlay and is cancelled
		// through the stored state.
		shape.clearAnimation();

		if (animStates.containsKey(shape)) {
			AnimationState state = animStates.get(shape);
			if (state.animation != null) {
				state.animation.cancel();
			}
		}
	}

	@Override
	public void removeAnimation(View view) {
		// Reverse ends with the view hidden, and forward ends with it shown.
		view.setVisibility((getFlags() & 0x80000000) != 0 ? View.INVISIBLE : View.VISIBLE);
		
		AnimationState animState = animStates.get(view);
		// The entry is removed below, so a repeated removeAnimation for the same view only resets
		// visibility.
		if (animState != null) {
			if (animState.parentView != null) {
				animState.parentView.removeView(animState.overlayView);
			} 
			animState.overlayView.release();
			animState.overlayView = null;
			BitmapUtils.recycle(animState.maskBitmap);
			BitmapUtils.recycle(animState.snapshotBitmap);
			animStates.remove(view);
		}
		
		super.removeAnimation(view);
	}
}
