/*
 * Shows or hides a view for the appear effect: animateView sets the view's visibility first, then
 * takes the base class's property animator and gives it the effect delay as its start delay.
 * removeAnimation sets the opposite end visibility. cancelAnimation also cancels any animator
 * stored for the view in holders.
 */
package com.valroro.presentation.animation;

import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

/**
 * Appear animation effect.
 */
public class AppearTransition extends EffectAnimation {
    private HashMap<View, AppearState> holders = new HashMap<View, AppearState>();

	@Override
	protected ViewPropertyAnimator animateView(final View view) {
        Log.d("AppearAnimation", "Appear animation");

        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // In immediate mode the view is shown and redrawn at once, whatever the flags say.
        // Otherwise it starts VISIBLE only when the top flag bit is set.
        if (immediate) {
            view.setVisibility(View.VISIBLE);
            view.invalidate();
        } else {
		    view.setVisibility((getFlags() & 0x80000000) != 0 ? View.VISIBLE : View.INVISIBLE);
        }

        ViewPropertyAnimator animator = super.animateView(view);
        animator.setStartDelay((long) getDelay());
		return animator;
	}

    @Override
    public void applyToView(View view, int effectFlags) {
        super.applyToView(view, effectFlags);
    }

    @Override
    void cancelAnimation(ShapeFrameView view, boolean immediate, boolean apply) {
        super.cancelAnimation(view, immediate, apply);
        view.clearAnimation();

        if (holders.containsKey(view)) {
            AppearState state = holders.get(view);
            if (state.animator != null) state.animator.cancel();
        }
    }

    @Override
	public void removeAnimation(View view) {
	    // End state mirrors the start chosen in animateView: with the top flag bit set the view
	    // ends INVISIBLE, otherwise VISIBLE.
	    view.setVisibility((getFlags() & 0x80000000) != 0 ? View.INVISIBLE : View.VISIBLE);

        if (holders.containsKey(view)) {
            holders.remove(view);
        }

		super.removeAnimation(view);
	}

    private class AppearState {
        public ViewPropertyAnimator animator;
    }
}
