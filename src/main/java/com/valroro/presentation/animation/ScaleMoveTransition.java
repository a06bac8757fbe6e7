/*
 * Moves and scales a view between its current position and computeDefaultOffset(v, false), using
 * the ViewPropertyAnimator from the superclass's animateView. With the 0x80000000 bit, the view
 * starts in place at scale 1 and ends at the offset at getScaleFactor(true). Otherwise it starts
 * at the offset at getScaleFactor(false) and returns to its place at scale 1. activeAnimators
 * keeps each view's animator so cancelAnimation can cancel it, and removeAnimation drops the
 * entry.
 */
package com.valroro.presentation.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ShapeFrameView;
import com.valroro.iphone.FloatPoint;

import java.util.HashMap;

public class ScaleMoveTransition extends DirectionalTransition {
    private class AnimatorState {
        public ViewPropertyAnimator animator;
    }

    private HashMap<View, AnimatorState> activeAnimators = new HashMap<View, AnimatorState>();

    /**
     * Bit 0x80 overrides 0x40, and 0x10000 overrides both; with only 0x40 set it returns 0.5
     * forward and 2.0 reversed, and with none of these bits set it returns 0.
     */
    private float getScaleFactor(boolean reverse) {
        float scale = 0.0f;

        if ((getFlags() & 0x40) != 0) {
            scale = reverse ? 2.0f : 0.5f;
            if ((getFlags() & 0x80) != 0) {
                scale = reverse ? 0.5f : 2.0f;
            }
        } else if ((getFlags() & 0x80) != 0) {
            scale = reverse ? 0.5f : 2.0f;
        }

        if ((getFlags() & 0x10000) != 0) {
            scale = reverse ? 3.0f / 4.0f : 4.0f / 3.0f;
        }

        return scale;
    }

    @Override
    public int getFlagMask() {
        return -1073643319;
    }

    @Override
    protected ViewPropertyAnimator animateView(View v) {
        boolean enter = (getFlags() & 0x80000000) != 0;
        // Entering ends at getScaleFactor(true), while the other case starts at
        // getScaleFactor(false).
        float scales = enter ? 1.0f : getScaleFactor(enter);
        float scaleEnd = enter ? getScaleFactor(enter) : 1.0f;

        FloatPoint pointA = new FloatPoint(v.getX(), v.getY());
        FloatPoint pointB = enter ? pointA : computeDefaultOffset(v, false);
        FloatPoint pointC = enter ? computeDefaultOffset(v, false): pointA;

        // The start pose is applied immediately, and the animator then interpolates from it to
        // pointC and scaleEnd.
        v.setX(pointB.x);
        v.setY(pointB.y);
        v.setScaleX(scales);
        v.setScaleY(scales);

        ViewPropertyAnimator animator = super.animateView(v);
        animator.setStartDelay((long)getDelay());
        animator.x(pointC.x);
        animator.y(pointC.y);
        animator.scaleX(scaleEnd);
        animator.scaleY(scaleEnd);

        AnimatorState animatorState = new AnimatorState();
        animatorState.animator = animator;
        // A later call for the same view replaces the stored animator.
        activeAnimators.put(v, animatorState);

        return animator;
    }

    @Override
    public void setEndState(View v, int percent) {
        super.setEndState(v, percent);
    }

    @Override
    void cancelAnimation(ShapeFrameView v, boolean reset, boolean flush){
        super.cancelAnimation(v, reset, flush);
        v.clearAnimation();

        if (activeAnimators.containsKey(v)) {
            AnimatorState state = activeAnimators.get(v);

            if (state.animator != null){
                state.animator.cancel();
            }
        }
    }

    @Override
    public void removeAnimation(View v) {
        int flags = getFlags();
        boolean enter = (flags & 0x80000000) != 0;

        // With the 0x80000000 bit the view is hidden after animating, otherwise it is made
        // visible.
        v.setVisibility(enter ? View.INVISIBLE : View.VISIBLE);

        super.removeAnimation(v);

        if (activeAnimators.containsKey(v)) {
            activeAnimators.remove(v);
        }
    }
}
