/*
 * Wipes a view in or out by covering it with a masked snapshot. animateView draws the view into a
 * bitmap, hides the view, and adds a MaskedImageView holding a rotated copy to the same parent. It
 * then runs a MaskWipeAnimation on that overlay and keeps everything it created for that view in a
 * TileHolder. When the wipe ends, removeAnimation sets the view's visibility from the reverse bit
 * and frees the holder's overlay and bitmaps.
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

public class TileTransition extends DirectionalTransition {

	private HashMap<View, TileHolder> holders = new HashMap<View, TileHolder>();
	/**
	 * These fields hold only the latest call's bitmaps; the per-view copies in TileHolder are the
	 * ones that get recycled.
	 */
	private Bitmap snapshot;
	private Bitmap blankBitmap;

	@Override
	public int getFlagMask() {
		return 0xC0000000;
	}

	/**
	 * Replaces the view with a masked overlay that holds a rotated snapshot, which a
	 * MaskWipeAnimation reveals or hides. The view stays hidden until removeAnimation.
	 */
	@Override
	protected ViewPropertyAnimator animateView(final View view) {
		SingleSlideView parent = (SingleSlideView) view.getParent();
		if (parent != null) {
			final boolean isReverse = (getFlags() & 0x80000000) != 0;

			snapshot = BitmapUtils.createBitmap(null, view.getWidth(),
					view.getHeight());
			view.draw(new Canvas(snapshot));

			// The view stays hidden while the overlay plays; removeAnimation decides whether it
			// reappears.
			view.setVisibility(View.INVISIBLE);

			float rotation = view.getRotation();

			Matrix matrix = new Matrix();
			matrix.setRotate(rotation, 0, 0);

			// The copy is sized to the bounding box of the rotated view: rotation 90 on a 200 by
			// 100 view gives 100 by 200. That size also sets the blank mask and the overlay's
			// layout params.
			Bitmap mask = Bitmap.createBitmap(snapshot, 0, 0, view.getWidth(),
					view.getHeight(), matrix, true);
			int w2 = mask.getWidth(), h2 = mask.getHeight();

			Paint maskPaint = GraphicsUtils.getBitmapPaint();

			blankBitmap = BitmapUtils.createBitmap(null, w2, h2);
			Canvas m = new Canvas(blankBitmap);
			m.drawRect(0, 0, w2, h2, maskPaint);

			MaskedImageView animView = new MaskedImageView(view.getContext());
			animView.setBackgroundColor(Color.TRANSPARENT);
			animView.setMaskConfig(blankBitmap, 0, 0, // x, y
					w2, h2, // width, height
					false,// fallOffFade,
					false,// unmaskedFade,
					null); // Animation
			animView.setLayoutParams(new FrameLayout.LayoutParams(w2, h2));
			parent.addView(animView);
			// The overlay's bounds are set directly to the view's unrotated rectangle, so it sits
			// where the view was.
			animView.layout(view.getLeft(), view.getTop(), view.getRight(),
					view.getBottom());

			// rotated snapshot of the view
			animView.setImageBitmap(mask);

			MaskWipeAnimation wipeAnimation = new MaskWipeAnimation(animView,
					isReverse);
			wipeAnimation.setDuration((long) getDuration());
			wipeAnimation.setStartOffset((long) getDelay());
			wipeAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation arg0) {
					removeAnimation(view);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}

			});

			// The holder is recorded so that cancelAnimation can cancel the wipe and
			// removeAnimation can free the overlay and both bitmaps.
			TileHolder holder = new TileHolder();
			holder.tileView = animView;
			holder.parent = parent;
			holder.blankBitmap = blankBitmap;
			holder.snapshot = snapshot;
			holder.animation = wipeAnimation;
			holders.put(view, holder);

			animView.startAnimation(wipeAnimation);
		}

		return null;
	}

	@Override
	void cancelAnimation(ShapeFrameView view, boolean cancelAnimation,
			boolean doObjectCleanup) {
		super.cancelAnimation(view, cancelAnimation, doObjectCleanup);
		view.clearAnimation();

		// The wipe runs on the overlay, not on the view, so it is cancelled through the holder;
		// clearAnimation affects only the view itself.
		if (holders.containsKey(view)) {
			TileHolder holder = holders.get(view);
			if (holder.animation != null) {
				holder.animation.cancel();
			}
		}
	}

	@Override
	public int getExtraFlags() {
		return 0;
	}

	private class TileHolder {
		public MaskedImageView tileView;
		public SingleSlideView parent;
		public Bitmap blankBitmap;
		public Bitmap snapshot;
		public MaskWipeAnimation animation;
	}

	@Override
	public void removeAnimation(View view) {
		view.setVisibility((getFlags() & 0x80000000) != 0 ? View.INVISIBLE
				: View.VISIBLE);

		// The overlay is removed and released and its bitmaps recycled before super.removeAnimation.
		// Without a holder, only visibility and super.removeAnimation apply.
		TileHolder holder = holders.get(view);
		if (holder != null) {
			if (holder.parent != null) {
				holder.parent.removeView(holder.tileView);
			}

			holder.tileView.release();
			holder.tileView = null;
			BitmapUtils.recycleBitmap(holder.blankBitmap);
			BitmapUtils.recycleBitmap(holder.snapshot);
			holders.remove(view);
		}

		super.removeAnimation(view);
	}

}
