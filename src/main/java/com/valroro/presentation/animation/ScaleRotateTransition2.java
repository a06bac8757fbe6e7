/*
 * Spins and scales each view with the base class's property animator. With the 0x80000000 bit set,
 * the view goes from scale 1 at 0 degrees to scale 0, alpha 0 and 270 degrees. Otherwise it goes
 * from scale 0 at 270 degrees to scale 1, alpha 1 and 0 degrees. Each animator is stored per view
 * for cancelAnimation and dropped by removeAnimation.
 */
package com.valroro.presentation.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

public class ScaleRotateTransition2 extends EffectAnimation {

	private HashMap<View, AnimatorHolder> animators = new HashMap<View, AnimatorHolder>();

	private class AnimatorHolder {
		public ViewPropertyAnimator animator;
	}

	@Override
	public int getFlagMask() {
		return -1073741824;
	}

	@Override
	protected ViewPropertyAnimator animateView(View v) {
		// The software layer is used only while animating. removeAnimation switches the view back to a
		// hardware layer.
		v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		boolean isFading = (getFlags() & 0x80000000) != 0;
		float initialScale = isFading ? 1.0f : 0.0f;
		float finalScale = 1.0f - initialScale;
		// 4.71238898038469 rad is three quarters of a turn
		float initial = isFading ? 0 : (float) Math.toDegrees(4.71238898038469);
		float end = isFading ? (float) Math.toDegrees(4.71238898038469) : 0;

		// Start values are applied directly, so the animator moves from them to the targets set
		// below.
		v.setScaleX(initialScale);
		v.setScaleY(initialScale);
		v.setRotation(initial);

		ViewPropertyAnimator animator = super.animateView(v);

		animator.setStartDelay((long) getDelay());
		animator.scaleX(finalScale);
		animator.scaleY(finalScale);
		// Alpha reuses the target scale, so it ends at 0 when the bit is set and at 1 otherwise.
		animator.alpha(finalScale);
		animator.rotation(end);
		AnimatorHolder holder = new AnimatorHolder();
		holder.animator = animator;
		animators.put(v, holder);
		return animator;
	}

	@Override
	public void setEndState(View v, int flag) {
		// Sets alpha to 1 when the 0x80000000 bit is set and 0 otherwise, before the base class
		// applies its end state.
		boolean isFading = (getFlags() & 0x80000000) != 0;
		float alpha = isFading ? 1.0f : 0.0f;
		v.setAlpha(alpha);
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
		v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		boolean isFading = (getFlags() & 0x80000000) != 0;
		v.setVisibility(isFading ? View.INVISIBLE : View.VISIBLE);
		super.removeAnimation(v);
		if (animators.containsKey(v)) {
			animators.remove(v);
		}
	}

}
