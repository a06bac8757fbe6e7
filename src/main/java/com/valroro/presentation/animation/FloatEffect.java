package com.valroro.presentation.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Float: the shape drifts up a tenth of its height into place while it fades in; the exit (top
 * flag bit) drifts on up and fades out.
 */
public class FloatEffect extends EffectAnimation {

    /** Drift direction: -1 moves up, 1 moves down. */
    protected float getDriftSign() {
        return -1;
    }

    @Override
    protected ViewPropertyAnimator animateView(View view) {
        boolean exit = (getFlags() & 0x80000000) != 0;
        float drift = getDriftSign() * 0.1f * view.getHeight();
        if (!exit) {
            view.setTranslationY(-drift);
            view.setAlpha(0);
            view.setVisibility(View.VISIBLE);
        }
        ViewPropertyAnimator animator = super.animateView(view);
        animator.setStartDelay((long) getDelay());
        animator.translationY(exit ? drift : 0).alpha(exit ? 0 : 1);
        return animator;
    }

    @Override
    public void removeAnimation(View view) {
        view.setTranslationY(0);
        view.setAlpha(1);
        view.setVisibility((getFlags() & 0x80000000) != 0 ? View.INVISIBLE : View.VISIBLE);
        super.removeAnimation(view);
    }
}
