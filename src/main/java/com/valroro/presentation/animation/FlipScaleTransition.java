package com.valroro.presentation.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Swivel: the shape turns about its vertical axis from edge-on into place; the exit (top flag
 * bit) turns it away to edge-on.
 */
public class FlipScaleTransition extends EffectAnimation {

    @Override
    protected ViewPropertyAnimator animateView(View view) {
        boolean exit = (getFlags() & 0x80000000) != 0;
        if (!exit) {
            view.setRotationY(-90);
            view.setVisibility(View.VISIBLE);
        }
        ViewPropertyAnimator animator = super.animateView(view);
        animator.setStartDelay((long) getDelay());
        animator.rotationY(exit ? 90 : 0);
        return animator;
    }

    @Override
    public void removeAnimation(View view) {
        view.setRotationY(0);
        view.setVisibility((getFlags() & 0x80000000) != 0 ? View.INVISIBLE : View.VISIBLE);
        super.removeAnimation(view);
    }
}
