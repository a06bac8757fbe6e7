/*
 * Splits a view into two halves that open or close along a soft edge. animateView draws the view
 * into a bitmap, rotates it, hides the view, and lays two MaskedImageViews over it in the
 * SingleSlideView parent. Each mask view shows one half of the image through a gradient mask, and
 * SplitAnimation slides the two masks. Views, bitmaps and the animation are kept per view, so
 * removeAnimation, run when SplitAnimation ends, can remove the overlays and recycle the bitmaps.
 */
package com.valroro.presentation.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.valroro.iphone.FloatPoint;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.notes.ShapeFrameView;
import com.valroro.presentation.SingleSlideView;
import com.valroro.utils.BitmapUtils;
import com.valroro.utils.MaskedImageView;

import java.util.HashMap;

public class SplitTransition2 extends DirectionalTransition {

	/**
	 * One SplitState per animated view. The three bitmap fields below hold the bitmaps of the
	 * latest animateView call, and that call copies them into its state.
	 */
	private HashMap<View, SplitState> states = new HashMap<View, SplitState>();
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	private Bitmap originalBitmap;

	@Override
	public int getExtraFlags() {
		return 0;
	}

	private class SplitState {
		public MaskedImageView leftView;
		public MaskedImageView rightView;
		public SingleSlideView container;
		public Bitmap leftBitmap;
		public Bitmap rightBitmap;
		public Bitmap originalBitmap;
		public SplitAnimation animation;
	}

	@Override
	public int getFlagMask() {
		return -1073741584;
	}

	@Override
	protected ViewPropertyAnimator animateView(final View v) {
		// The parent must be a SingleSlideView, or the cast throws. With no parent, nothing is
		// animated.
		SingleSlideView slideParent = (SingleSlideView) v.getParent();
		if (slideParent != null) {

			boolean isFading = (getFlags() & 0x80000000) != 0;
			// Bit 0x10 splits top and bottom instead of left and right. Bit 0x80 moves the masks
			// from 0 out to half the size; without it they move from half the size back to 0.
			boolean splitFromInside = (getFlags() & 0x40) != 0;
			boolean splitFromOutside = (getFlags() & 0x80) != 0;
			boolean isVertical = (getFlags() & 0x10) != 0;

			originalBitmap = BitmapUtils.prepareBitmap(null, v.getWidth(), v.getHeight());
			Canvas can = new Canvas(originalBitmap);
			// The view is drawn into a bitmap and then hidden, so only the two masked copies show
			// during the split.
			v.draw(can);
			v.setVisibility(View.INVISIBLE);

			float angle = v.getRotation();
			Matrix matrix = new Matrix();
			// createBitmap with a rotation returns a bitmap sized to the rotated bounds, so the
			// sizes below can differ from the view's. For example, a 200x100 view at 90 degrees
			// gives 100x200, with marginX 50 and marginY -50 to re-centre it.
			matrix.setRotate(angle, 0, 0);
			Bitmap original = Bitmap.createBitmap(originalBitmap, 0, 0, v.getWidth(), v.getHeight(), matrix, true);

			int width = original.getWidth();
			int height = original.getHeight();

			// The first gradient band covers the tenth of the image just before the centre line.
			// For example, a horizontal split of width 400 gives x from 160 to 200.
			float start1X = (isVertical ? 0 : 0.5f - 0.1f) * width;
			float end1X = (isVertical ? 0 : 0.5f) * width;
			float start1Y = (isVertical ? 0.5f - 0.1f : 0) * height;
			float end1Y = (isVertical ? 0.5f : 0) * height;

			// Left mask offsets: with 0x80 set they run from 0 to minus half the size, otherwise
			// from minus half to 0. For example, width 400 without 0x80 gives -200 to 0. The right
			// mask mirrors this with plus half.
			float l_startX1 = isVertical ? 0 : (splitFromOutside ? 0 : -0.5f * width);
			float l_endX1 = isVertical ? 0 : (splitFromOutside ? -0.5f * width : 0);
			float l_startY1 = isVertical ? (splitFromOutside ? 0 : -0.5f * height) : 0;
			float l_endY1 = isVertical ? (splitFromOutside ? -0.5f * height : 0) : 0;
			FloatPoint offset1a = new FloatPoint(l_startX1, l_startY1);
			FloatPoint offset1b = new FloatPoint(l_endX1, l_endY1);

			float l_startX2 = isVertical ? 0 : (splitFromOutside ? 0 : 0.5f * width);
			float l_endX2 = isVertical ? 0 : (splitFromOutside ? 0.5f * width : 0);
			float l_startY2 = isVertical ? (splitFromOutside ? 0 : 0.5f * height) : 0;
			float l_endY2 = isVertical ? (splitFromOutside ? 0.5f * height : 0) : 0;
			FloatPoint offset2a = new FloatPoint(l_startX2, l_startY2);
			FloatPoint offset2b = new FloatPoint(l_endX2, l_endY2);

			Paint paint = GraphicsUtils.getBitmapPaint();

			// reverse is true when 0x80 and 0x80000000 are both set, or when 0x40 is set and
			// 0x80000000 is not. It swaps which end of each gradient band is white and which is
			// transparent.
			Boolean reverse = (splitFromOutside && isFading) || (splitFromInside && !isFading);

			leftBitmap = BitmapUtils.prepareBitmap(null, width, height);

			LinearGradient gradient1 = new LinearGradient(start1X, start1Y, end1X, end1Y, new int[] {
					reverse ? 0xffffffff : 0, reverse ? 0 : 0xffffffff }, null, Shader.TileMode.CLAMP);
			Canvas can1 = new Canvas(leftBitmap);
			paint.setShader(gradient1);
			can1.drawRect(0, 0, width, height, paint);

			// The second band covers the tenth just after the centre line. For example, width 400
			// gives x from 200 to 240.
			float start2X = (isVertical ? 0 : 0.5f) * width;
			float end2X = (isVertical ? 0 : 0.5f + 0.1f) * width;
			float start2Y = (isVertical ? 0.5f : 0) * height;
			float end2Y = (isVertical ? 0.5f + 0.1f : 0) * height;

			rightBitmap = BitmapUtils.prepareBitmap(null, width, height);
			LinearGradient gradient2 = new LinearGradient(start2X, start2Y, end2X, end2Y, new int[] {
					reverse ? 0 : 0xffffffff, reverse ? 0xffffffff : 0 }, null, Shader.TileMode.CLAMP);
			Canvas can2 = new Canvas(rightBitmap);
			paint.setShader(gradient2);
			can2.drawRect(0, 0, width, height, paint);

			MaskedImageView leftMask = new MaskedImageView(v.getContext());
			leftMask.setBackgroundColor(0);
			leftMask.setImageBitmap(original);
			// The left mask view samples the left half, or the top half for a vertical split.
			Rect sourceRect = new Rect(0, 0, (isVertical ? width : width / 2), (isVertical ? height / 2
					: height));
			leftMask.setMaskConfig(leftBitmap, (int) offset1a.x, (int) offset1a.y, width, height, false, false,
					sourceRect);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
			leftMask.setLayoutParams(lp);

			int marginX = ((v.getWidth() - width) / 2);
			int marginY = ((v.getHeight() - height) / 2);

			int leftMargin = v.getLeft() + marginX;
			int topMargin = v.getTop() + marginY;
			int rightMargin = leftMargin + width;
			int bottomMargin = topMargin + height;

			slideParent.addView(leftMask);
			// layout is called directly, so the mask has its bounds at once, at the view's
			// position shifted by the centring margins.
			leftMask.layout(leftMargin, topMargin, rightMargin, bottomMargin);

			MaskedImageView rightMask = new MaskedImageView(v.getContext());
			rightMask.setBackgroundColor(0);
			rightMask.setImageBitmap(original);
			// The right mask view samples the other half. For example, a horizontal split of width
			// 400 gives Rect(200, 0, 400, height).
			int l = (isVertical ? 0 : width / 2);
			int t = (isVertical ? height / 2 : 0);
			int r = (isVertical ? l + width : width / 2 + l);
			int b = (isVertical ? height / 2 + t : t + height);
			sourceRect = new Rect(l, t, r, b);
			rightMask.setMaskConfig(rightBitmap, (int) offset2a.x, (int) offset2a.y, width, height, false, false,
					sourceRect);

			rightMask.setLayoutParams(lp);
			slideParent.addView(rightMask);
			rightMask.layout(leftMargin, topMargin, rightMargin, bottomMargin);

			SplitAnimation animation = new SplitAnimation(leftMask, rightMask, offset1a.x, offset1b.x, offset1a.y,
					offset1b.y, offset2a.x, offset2b.x, offset2a.y, offset2b.y);
			// The duration is at least 1000 ms: a configured 600 becomes 1000, and 1500 stays
			// 1500.
			animation.setDuration(getDuration() < 1000.0f ? 1000 : (long) getDuration());
			animation.setStartOffset((long) getDelay());

			final SplitTransition2 self = this;
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					self.removeAnimation(v);
				}
			});
			SplitState state = new SplitState();
			state.leftView = leftMask;
			state.rightView = rightMask;
			state.container = slideParent;
			state.leftBitmap = leftBitmap;
			state.rightBitmap = rightBitmap;
			state.originalBitmap = originalBitmap;
			state.animation = animation;
			states.put(v, state);
			// Only leftMask runs the animation, but applyTransformation moves both masks, so
			// rightMask needs no animation of its own.
			leftMask.startAnimation(animation);
		}
		return null;
	}

	@Override
	void cancelAnimation(ShapeFrameView view, boolean wasForced, boolean hidden) {
		// Clears any view animation and cancels the stored SplitAnimation. The state stays until
		// removeAnimation.
		super.cancelAnimation(view, wasForced, hidden);
		view.clearAnimation();
		if (states.containsKey(view)) {
			SplitState state = states.get(view);
			if (state.animation != null) {
				state.animation.cancel();
			}
		}
	}

	@Override
	public void removeAnimation(View v) {
		boolean isFading = (getFlags() & 0x80000000) != 0;
		// The view ends hidden when the 0x80000000 bit is set and visible otherwise. In the
		// visible case the real view takes the place of the masks removed below.
		v.setVisibility(isFading ? View.INVISIBLE : View.VISIBLE);
		// Masks are removed and all three bitmaps recycled before super.removeAnimation. The entry is
		// dropped, so a second call skips this block.
		SplitState state = states.get(v);
		if (state != null) {
			if (state.container != null) {
				state.container.removeView(state.leftView);
				state.container.removeView(state.rightView);
			}
			state.leftView.release();
			state.rightView.release();
			state.leftView = null;
			state.rightView = null;
			BitmapUtils.recycle(state.leftBitmap);
			BitmapUtils.recycle(state.rightBitmap);
			BitmapUtils.recycle(state.originalBitmap);
			states.remove(v);
		}
		super.removeAnimation(v);

	}

}
