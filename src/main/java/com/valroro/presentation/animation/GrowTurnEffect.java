package com.valroro.presentation.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.HashMap;

/**
 * Grow and Turn: the shape grows from nothing while it turns a quarter turn into place and fades
 * in; the exit (top flag bit) runs it backwards. Each shape's own rotation is kept to restore it.
 */
public class GrowTurnEffect extends EffectAnimation {
    private HashMap<View, Float> rotations = new HashMap<View, Float>();

    @Override
    protected ViewPropertyAnimator animateView(View view) {
        boolean exit = (getFlags() & 0x80000000) != 0;
        float rotation = view.getRotation();
        rotations.put(view, rotation);
        if (!exit) {
            view.setScaleX(0);
            view.setScaleY(0);
            view.setAlpha(0);
            view.setRotation(rotation - 90);
            view.setVisibility(View.VISIBLE);
        }
        ViewPropertyAnimator animator = super.animateView(view);
        animator.setStartDelay((long) getDelay());
        float end = exit ? 0 : 1;
        animator.scaleX(end).scaleY(end).alpha(end).rotation(exit ? rotation - 90 : rotation);
        return animator;
    }

    @Override
    public void removeAnimation(View view) {
        boolean exit = (getFlags() & 0x80000000) != 0;
        Float rotation = rotations.remove(view);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setAlpha(1);
        if (rotation != null)
            view.setRotation(rotation);
        view.setVisibility(exit ? View.INVISIBLE : View.VISIBLE);
        super.removeAnimation(view);
    }
}
