package com.valroro.presentation.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.CycleInterpolator;

/**
 * Blink emphasis: the shape disappears and comes back once.
 */
public class AlphaPulseTransition extends EffectAnimation {

    @Override
    protected ViewPropertyAnimator animateView(View view) {
        view.setAlpha(1);
        ViewPropertyAnimator animator = super.animateView(view);
        animator.setStartDelay((long) getDelay());
        // Half a cycle: alpha goes 1 to 0 and back to 1.
        animator.setInterpolator(new CycleInterpolator(0.5f));
        animator.alpha(0);
        return animator;
    }

    @Override
    public void removeAnimation(View view) {
        view.setAlpha(1);
        super.removeAnimation(view);
    }
}
