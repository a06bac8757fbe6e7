/*
 * Plays a slide change by cutting the outgoing image into two halves that fly apart, grow and fade
 * while the incoming image scales up and fades in. start hides slideView, adds three ImageViews to
 * the texture view's parent and runs them in one AnimatorSet. When the last scale animator ends it
 * calls onFinished, which shows slideView again and passes the result to listener. stop
 * dereferences the views that start creates, so it needs start to have run.
 */
package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SplitZoomTransition extends TextureTransition {
	private ImageView leftHalf;
	private ImageView rightHalf;
	private ImageView overlay;

	@Override
	public int getFlagMask() {
		// Within this 0x30 mask, start reads bit 0x20 as the horizontal split.
		return 48;
	}

	@Override
	public int getExtraFlags() {
		// start reads this 0x100 bit as boost.
		return 256;
	}

	@Override
	public void start() {
		final boolean boost = (getFlags() & 0x100) != 0;
		final boolean horizontal = (getFlags() & 0x20) != 0;
		final FrameLayout parent = (FrameLayout) textureView.getParent();

		frame = slideView.getFrame();

		slideView.setVisibility(View.INVISIBLE);

		// halfX and halfY hold the frame's top-left corner, where every view below is placed.
		int halfX = (int) frame.left;
		int halfY = (int) frame.top;
		int totalX = (int) frame.right;
		int totalY = (int) frame.bottom;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) frame.width(), (int) frame.height());

		overlay = new ImageView(slideView.getContext());
		overlay.setLayoutParams(params);
		parent.addView(overlay);
		overlay.setImageBitmap(toBitmap);
		overlay.setX(halfX);
		overlay.setY(halfY);
		overlay.setBackgroundColor(Color.TRANSPARENT);
		// The incoming image starts invisible and is revealed by its alpha animation.
		overlay.setAlpha(0);

		// A horizontal split gives side-by-side halves and otherwise top and bottom halves: an
		// 800x600 frame gives two 400x600 or two 800x300 pieces.
		float partialWidth = horizontal ? frame.width() / 2f : frame.width();
		float partialHeight = horizontal ? frame.height() : frame.height() / 2f;

		float leftX = halfX;
		float leftY = halfY;
		float rightX = horizontal ? halfX + partialWidth : halfX;
		float rightY = horizontal ? halfY : halfY + partialHeight;
		final SplitZoomTransition self = this;

		params = new FrameLayout.LayoutParams((int) partialWidth, (int) partialHeight);
		leftHalf = new ImageView(slideView.getContext());
		leftHalf.setLayoutParams(params);
		parent.addView(leftHalf);
		// Crops fromBitmap in its own pixel coordinates, so it must be at least the frame's size;
		// the casts truncate, so an 801 px width gives 400 px pieces while rightX is offset by
		// 400.5.
		Bitmap half = Bitmap.createBitmap(fromBitmap, 0, 0, (int) partialWidth, (int) partialHeight);
		leftHalf.setImageBitmap(half);
		leftHalf.setX(leftX);
		leftHalf.setY(leftY);
		leftHalf.setBackgroundColor(Color.TRANSPARENT);
		leftHalf.setAlpha(1);

		rightHalf = new ImageView(slideView.getContext());
		rightHalf.setLayoutParams(params);
		parent.addView(rightHalf);
		half = Bitmap.createBitmap(fromBitmap, horizontal ? (int) partialWidth : 0, horizontal ? 0 : (int) partialHeight, (int) partialWidth,
				(int) partialHeight);
		rightHalf.setImageBitmap(half);
		rightHalf.setX(rightX);
		rightHalf.setY(rightY);
		rightHalf.setBackgroundColor(Color.TRANSPARENT);
		rightHalf.setAlpha(1);

		// The three phases take 80%, 10% and 10% of the duration, for example 800, 100 and 100 ms
		// of 1000 ms.
		float halfDuration = getDuration() * .8f;
		float quarterDuration = getDuration() * .1f;
		// With boost the overlay overshoots to 1.02, dips to 0.98 and settles at 1; without it
		// both bounds are 1, so the last two phases hold the scale still.
		float scaleMax = 1 + (boost ? 0.02f : 0);
		float scaleMin = 1 - (boost ? 0.02f : 0);
		// Each half moves outward by its own size along the split axis while scaling to 1.3 and
		// fading out.
		ObjectAnimator leftAnimX = ObjectAnimator.ofFloat(leftHalf, "X", new float[] { leftX, horizontal ? leftX - partialWidth : leftX });
		leftAnimX.setDuration((long) halfDuration);
		ObjectAnimator leftAnimY = ObjectAnimator.ofFloat(leftHalf, "Y", new float[] { leftY, horizontal ? leftY : leftY - partialHeight });
		leftAnimY.setDuration((long) halfDuration);
		ObjectAnimator leftScaleX = ObjectAnimator.ofFloat(leftHalf, "scaleX", new float[] { 1, 1.3f });
		leftScaleX.setDuration((long) halfDuration);
		ObjectAnimator leftScaleY = ObjectAnimator.ofFloat(leftHalf, "scaleY", new float[] { 1, 1.3f });
		leftScaleY.setDuration((long) halfDuration);
		ObjectAnimator leftAnimA = ObjectAnimator.ofFloat(leftHalf, "alpha", new float[] { 1, 0 });
		leftAnimA.setDuration((long) halfDuration);
		ObjectAnimator rightAnimX = ObjectAnimator.ofFloat(rightHalf, "X", new float[] { rightX, horizontal ? rightX + partialWidth : rightX });
		rightAnimX.setDuration((long) halfDuration);
		ObjectAnimator rightAnimY = ObjectAnimator.ofFloat(rightHalf, "Y", new float[] { rightY, horizontal ? rightY : rightY + partialHeight });
		rightAnimY.setDuration((long) halfDuration);
		ObjectAnimator rightScaleX = ObjectAnimator.ofFloat(rightHalf, "scaleX", new float[] { 1, 1.3f });
		rightScaleX.setDuration((long) halfDuration);
		ObjectAnimator rightScaleY = ObjectAnimator.ofFloat(rightHalf, "scaleY", new float[] { 1, 1.3f });
		rightScaleY.setDuration((long) halfDuration);
		ObjectAnimator rightAnimA = ObjectAnimator.ofFloat(rightHalf, "alpha", new float[] { 1, 0 });
		rightAnimA.setDuration((long) halfDuration);

		ObjectAnimator overlayAnimSX = ObjectAnimator.ofFloat(overlay, "scaleX", new float[] { 0.7f, scaleMax });
		overlayAnimSX.setDuration((long) halfDuration);
		ObjectAnimator overlayAnimSY = ObjectAnimator.ofFloat(overlay, "scaleY", new float[] { 0.7f, scaleMax });
		overlayAnimSY.setDuration((long) halfDuration);
		ObjectAnimator overlayAnimA = ObjectAnimator.ofFloat(overlay, "alpha", new float[] { 0, 1 });
		overlayAnimA.setDuration((long) halfDuration);
		ObjectAnimator overlayAnimBSX = ObjectAnimator.ofFloat(overlay, "scaleX", new float[] { scaleMax, scaleMin });
		overlayAnimBSX.setDuration((long) quarterDuration);
		ObjectAnimator overlayAnimBSY = ObjectAnimator.ofFloat(overlay, "scaleY", new float[] { scaleMax, scaleMin });
		overlayAnimBSY.setDuration((long) quarterDuration);
		ObjectAnimator overlayAnimCSX = ObjectAnimator.ofFloat(overlay, "scaleX", new float[] { scaleMin, 1 });
		overlayAnimCSX.setDuration((long) quarterDuration);
		ObjectAnimator overlayAnimCSY = ObjectAnimator.ofFloat(overlay, "scaleY", new float[] { scaleMin, 1 });
		overlayAnimCSY.setDuration((long) quarterDuration);

		// Completion depends on the final phase's scaleY animator, the last to end in the set.
		overlayAnimCSY.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				self.onFinished(self, true);
			}
		});
		slideView.resetGestureState();
		AnimatorSet s = new AnimatorSet();
		// Phase one runs all thirteen animators together, phase two starts after overlayAnimA
		// ends, and phase three starts after overlayAnimBSY ends.
		s.play(leftAnimX).with(leftAnimY).with(leftScaleX).with(leftScaleY).with(leftAnimA).with(rightAnimX).with(rightAnimY).with(rightScaleX).with(rightScaleY).with(rightAnimA).with(overlayAnimSX).with(overlayAnimSY).with(overlayAnimA);
		s.play(overlayAnimBSX).with(overlayAnimBSY).after(overlayAnimA);
		s.play(overlayAnimCSX).with(overlayAnimCSY).after(overlayAnimBSY);
		s.start();
	}

	@Override
	public void stop() {
		FrameLayout parent = (FrameLayout) textureView.getParent();
		// Hides and removes both halves and the overlay before the superclass stop runs.
		leftHalf.setVisibility(View.INVISIBLE);
		rightHalf.setVisibility(View.INVISIBLE);
		overlay.setVisibility(View.INVISIBLE);
		parent.removeView(leftHalf);
		parent.removeView(rightHalf);
		parent.removeView(overlay);
		super.stop();
	}

	@Override
	public void onFinished(ViewAnimation animation, boolean complete) {
		// slideView, hidden in start, is shown again before the listener is told of the finish.
		slideView.setVisibility(View.VISIBLE);
		listener.onFinished(animation, complete);
	}
}
