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
	protected ViewPropertyAnimator animate(View v) {
		float toDegree = (float) Math.toDegrees(rotationAngle);
		// Rotation is zeroed first, so the radian rotationAngle, converted to degrees, is the
		// absolute end angle.
		v.setRotation(0);
		ViewPropertyAnimator animator = super.animate(v);
		animator.setStartDelay((long) getDelay());
		animator.rotation(toDegree);
		AnimatorHolder holder = new AnimatorHolder();
		holder.animator = animator;
		// Kept per view so onHide can cancel it. reset drops the entry.
		animators.put(v, holder);
		return animator;
	}

	@Override
	public int getMode() {
		return 0;
	}

	@Override
	public void setFinalState(View v, int flag) {
		super.setFinalState(v, flag);
	}

	@Override
	void onHide(ShapeFrameView view, boolean wasForced, boolean hidden) {
		super.onHide(view, wasForced, hidden);
		view.clearAnimation();
		if (animators.containsKey(view)) {
			AnimatorHolder holder = animators.get(view);
			if (holder.animator != null) {
				holder.animator.cancel();
			}
		}
	}

	@Override
	public void reset(View v) {
		boolean isFading = (getFlags() & 0x80000000) != 0;
		// With the 0x80000000 bit set the view ends invisible, otherwise visible.
		v.setVisibility(isFading ? View.INVISIBLE : View.VISIBLE);
		super.reset(v);
		if (animators.containsKey(v)) {
			animators.remove(v);
		}
	}

}
