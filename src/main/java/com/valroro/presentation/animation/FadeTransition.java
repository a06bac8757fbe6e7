package com.valroro.presentation.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Transparency emphasis: the shape fades to half opacity and stays so.
 */
public class FadeTransition extends EffectAnimation {

    @Override
    protected ViewPropertyAnimator animateView(View view) {
        ViewPropertyAnimator animator = super.animateView(view);
        animator.setStartDelay((long) getDelay());
        animator.alpha(0.5f);
        return animator;
    }
}
