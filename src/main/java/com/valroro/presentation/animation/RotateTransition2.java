/*
 * Rotates each view from 0 to the angle held in amount, converted from radians to degrees, on the
 * base class's property animator. Each animator is stored per view so cancelAnimation can stop it,
 * and removeAnimation drops the entry and sets final visibility.
 */
package com.valroro.presentation.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

public class RotateTransition2 extends DirectionalTransition {

	private HashMap<View, AnimatorHolder> animators = new HashMap<View, AnimatorHolder>();

	private class AnimatorHolder {
		public ViewPropertyAnimator animator;
	}

	@Override
	public int getFlagMask() {
		return 469762048;
	}

	@Override
	protected ViewPropertyAnimator animateView(View v) {
		float toDegree = (float) Math.toDegrees(amount);
		// Resetting to 0 makes every run start from zero rather than from the angle a previous run
		// left behind.
		v.setRotation(0);
		ViewPropertyAnimator animator = super.animateView(v);
		animator.setStartDelay((long) getDelay());
		animator.rotation(toDegree);
		AnimatorHolder holder = new AnimatorHolder();
		holder.animator = animator;
		// Kept per view so cancelAnimation can cancel it. removeAnimation drops the entry.
		animators.put(v, holder);
		return animator;
	}

	@Override
	public int getExtraFlags() {
		return 0;
	}

	@Override
	public void setEndState(View v, int flag) {
		super.setEndState(v, flag);
	}

	@Override
	void cancelAnimation(ShapeFrameView view, boolean wasForced, boolean hidden) {
		super.cancelAnimation(view, wasForced, hidden);
		view.clearAnimation();
		if (animators.containsKey(view)) {
			AnimatorHolder holder = animators.get(view);
			if (holder.animator != null) {
				holder.animator.cancel();
			}
		}
	}

	@Override
	public void removeAnimation(View v) {
		// The view ends hidden when the 0x80000000 bit is set and visible otherwise.
		boolean isFading = (getFlags() & 0x80000000) != 0;
		v.setVisibility(isFading ? View.INVISIBLE : View.VISIBLE);
		super.removeAnimation(v);
		if (animators.containsKey(v)) {
			animators.remove(v);
		}
	}

}
