/*
 * Spin-and-grow effect. applyToView sets the starting alpha; animateView sets the starting scale
 * and rotation and adds scale, alpha and rotation targets to the base class's property animator.
 * The top flag bit reverses the effect, shrinking and fading the view out instead of growing it
 * in. Each animator is recorded per view so cancelAnimation can cancel it. removeAnimation sets
 * the final layer type and visibility and drops the record.
 */
package com.valroro.presentation.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

/**
 * Spin and grow animation.
 */
public class ScaleRotateTransition extends EffectAnimation {
    private HashMap<View, RotationState> rotationStates = new HashMap<View, RotationState>();

    @Override
    public int getFlagMask() {
        return 0xC0000000;
    }

    @Override
	protected ViewPropertyAnimator animateView(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        boolean reverse = (getFlags() & 0x80000000) != 0;
        // Forward, scale runs from 0 to 1; reverse, from 1 to 0. Alpha uses the same endAt,
        // starting from the value applyToView set.
        float startAt = reverse ? 1.0f : 0.0f;
        float endAt = 1.0f - startAt;

        // Rotation runs between -180 and -720 degrees, one and a half turns, and the reverse case
        // swaps the two ends.
        float startRotation = (float)(reverse ? Math.toDegrees(-4 * Math.PI) : Math.toDegrees(-Math.PI));
        float endRotation = (float)(reverse ? Math.toDegrees(-Math.PI) : Math.toDegrees(-4 * Math.PI));

        view.setScaleX(startAt);
        view.setScaleY(startAt);
        view.setRotation(startRotation);

        ViewPropertyAnimator animator = super.animateView(view);
        animator.setStartDelay((long) getDelay());

        animator.scaleX(endAt);
        animator.scaleY(endAt);
        animator.alpha(endAt);

        animator.rotation(endRotation);

        RotationState state = new RotationState();
        state.animator = animator;
        rotationStates.put(view, state);


        return animator;
	}

    @Override
    public void applyToView(View view, int effectFlags) {
        boolean reverse = (getFlags() & 0x80000000) != 0;

        // Sets the starting alpha; animateView then animates alpha to the opposite value.
        float alpha = reverse ? 1.0f : 0.0f;

        view.setAlpha(alpha);

        super.applyToView(view, effectFlags);
    }

    @Override
    void cancelAnimation(ShapeFrameView view, boolean immediate, boolean apply) {
        super.cancelAnimation(view, immediate, apply);

        view.clearAnimation();

        if (rotationStates.containsKey(view)) {
            RotationState state = rotationStates.get(view);
            if (state.animator != null) state.animator.cancel();
        }
    }

    @Override
	public void removeAnimation(View view) {
        // Moves the view off the software layer that animateView set.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	    view.setVisibility((getFlags() & 0x80000000) != 0 ? View.INVISIBLE : View.VISIBLE);

		super.removeAnimation(view);

        if (rotationStates.containsKey(view)) {
            rotationStates.remove(view);
        }
	}

    private class RotationState {
        public ViewPropertyAnimator animator;
    }
}
