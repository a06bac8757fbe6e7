package com.valroro.presentation.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.iphone.FloatPoint;

import java.util.HashMap;

/**
 * Fly In / Fly Out: the shape moves in from outside the slide on the side given by the direction
 * bits, or out to it. The top flag bit marks the exit.
 */
public class FlyEffect extends DirectionalTransition {
    private HashMap<View, FloatPoint> origins = new HashMap<View, FloatPoint>();

    @Override
    public int getFlagMask() {
        return 0xC000800F;
    }

    @Override
    protected ViewPropertyAnimator animateView(View view) {
        boolean exit = (getFlags() & 0x80000000) != 0;
        origins.put(view, new FloatPoint(view.getX(), view.getY()));
        // The point outside the slide on the side of the direction bits: where an entrance
        // starts and an exit ends.
        FloatPoint outside = computeDefaultOffset(view, true);
        FloatPoint end = exit ? outside : new FloatPoint(view.getX(), view.getY());
        if (!exit) {
            view.setX(outside.x);
            view.setY(outside.y);
            view.setVisibility(View.VISIBLE);
        }
        ViewPropertyAnimator animator = super.animateView(view);
        animator.setStartDelay((long) getDelay());
        animator.x(end.x).y(end.y);
        return animator;
    }

    @Override
    public void removeAnimation(View view) {
        FloatPoint origin = origins.remove(view);
        if (origin != null) {
            view.setX(origin.x);
            view.setY(origin.y);
        }
        view.setVisibility((getFlags() & 0x80000000) != 0 ? View.INVISIBLE : View.VISIBLE);
        super.removeAnimation(view);
    }
}
