package com.valroro.presentation.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.CycleInterpolator;

/**
 * Teeter emphasis: the shape rocks a few degrees either way twice and ends where it started.
 */
public class WobbleTransition extends EffectAnimation {

    @Override
    protected ViewPropertyAnimator animateView(View view) {
        ViewPropertyAnimator animator = super.animateView(view);
        animator.setStartDelay((long) getDelay());
        // The cycle interpolator swings the rotation out and back, ending at the start angle.
        animator.setInterpolator(new CycleInterpolator(2));
        animator.rotation(view.getRotation() + 5);
        return animator;
    }
}
