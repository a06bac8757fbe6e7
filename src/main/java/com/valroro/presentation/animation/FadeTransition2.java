/*
 * Fades and horizontally stretches a view with a ViewPropertyAnimator, and keeps one animator per
 * view in a map so that it can be cancelled. setEndState puts the view at its starting alpha.
 * animateView sets the starting horizontal scale and animates both values toward their targets.
 * removeAnimation restores a hardware layer, sets visibility from the reverse bit and forgets the
 * animator.
 */
package com.valroro.presentation.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

public class FadeTransition2 extends EffectAnimation {

	private HashMap<View, FadeHolder> animators = new HashMap<View, FadeHolder>();

	public FadeTransition2() {
		super();
	}

	@Override
	public int getFlagMask() {
		return 0xC0000000;
	}

	@Override
	protected ViewPropertyAnimator animateView(final View view) {
		// The view uses a software layer while animating; removeAnimation switches it back to a hardware
		// layer.
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		final boolean isReverse = (getFlags() & 0x80000000) != 0;
		// Forward goes from scaleX 0.5 and alpha 0 to scaleX 1 and alpha 1. Reverse goes from 1
		// and 1 to 0.5 and 0, and removeAnimation then hides the view.
		final float scaleX = isReverse ? 0.5f : 1;
		// This is the starting alpha, which setEndState applies; the animator targets 1 -
		// alpha.
		final float alpha = isReverse ? 1 : 0;

		view.setScaleX(isReverse ? 1 : 0.5f);
		ViewPropertyAnimator animator = super.animateView(view);
		animator.setStartDelay((long) getDelay());
		animator.scaleX(scaleX);
		animator.alpha(1 - alpha);

		FadeHolder holder = new FadeHolder();
		holder.animator = animator;
		animators.put(view, holder);
		
		return animator;
	}

	private class FadeHolder {
		public ViewPropertyAnimator animator;
	}

	@Override
	public void setEndState(View view, int slideNumber) {
		final boolean isReverse = (getFlags() & 0x80000000) != 0;
		final float alpha = isReverse ? 1 : 0;
		view.setAlpha(alpha);

		super.setEndState(view, slideNumber);
	}

	@Override
	void cancelAnimation(ShapeFrameView view, boolean cancelAnimation,
			boolean doObjectCleanup) {

		super.cancelAnimation(view, cancelAnimation, doObjectCleanup);
		view.clearAnimation();

		// Only an animator still in the map is cancelled; once removeAnimation has dropped it,
		// there is nothing left to cancel.
		if (animators.containsKey(view)) {
			FadeHolder holder = animators.get(view);
			if (holder.animator != null) {
				holder.animator.cancel();
			}
		}
	}

	@Override
	public void removeAnimation(View view) {
		view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		view.setVisibility((getFlags() & 0x80000000) != 0 ? View.INVISIBLE
				: View.VISIBLE);
		super.removeAnimation(view);

		if (animators.containsKey(view)) {
			animators.remove(view);
		}
	}

}
