package com.valroro.presentation.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Grow/Shrink emphasis: the shape scales to amount (1.5 is 150%) and keeps that size.
 */
public class GrowShrinkEffect extends EffectAnimation {

    @Override
    protected ViewPropertyAnimator animateView(View view) {
        float scale = amount > 0 ? amount : 1.0f;
        ViewPropertyAnimator animator = super.animateView(view);
        animator.setStartDelay((long) getDelay());
        animator.scaleX(scale).scaleY(scale);
        return animator;
    }
}
