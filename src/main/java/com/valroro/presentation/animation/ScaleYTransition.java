/*
 * Animates a ColorMatrix filter on a ColorFilterView. The green and blue scale factors ramp from
 * 1.0 to 0.25 over the duration, while red and alpha stay at 1. A view of any other type goes
 * straight to removeAnimation. A one-animator AnimatorSet is started per view and stored so
 * cancelAnimation can cancel it. The animator's end calls removeAnimation, which runs the
 * superclass cleanup first and then drops the entry.
 */
package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ColorFilterView;
import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

public class ScaleYTransition extends EffectAnimation {

    private class ScaleYHolder {
        public AnimatorSet animatorSet;
    }

    private HashMap<View, ScaleYHolder> holdersByView = new HashMap<View, ScaleYHolder>();

    @Override
    protected ViewPropertyAnimator animateView(final View view) {
        if (!(view instanceof ColorFilterView)) {
            removeAnimation(view);
            return null;
        }

        final ColorFilterView colorView = (ColorFilterView) view;
        // The view is made visible at once, before the start delay ends.
        view.setVisibility(View.VISIBLE);

        ValueAnimator colorAnimation = ValueAnimator.ofFloat(1.0f, 0.25f);
        colorAnimation.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // With t as the interpolated fraction, the factor is 1 - 0.75t. At t = 0.5 it is
                // 0.625, so a blue value of 160 becomes 100.
                float scale = (Float) animator.getAnimatedValue();
                ColorMatrix colorMatrix = new ColorMatrix();
                // The arguments scale red, green, blue and alpha, so only green and blue change
                // here.
                colorMatrix.setScale(1,  scale, scale, 1);
                ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
                colorView.setEffect(colorFilter, null, (Rect) null);
                // invalidate forces a redraw with the new filter on every frame.
                colorView.invalidate();
            }
        });
        colorAnimation.setDuration((long) this.getDuration());
        colorAnimation.setStartDelay((long) this.getDelay());
        colorAnimation.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // This is the only path that ends the transition normally.
                removeAnimation(view);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(colorAnimation);
        ScaleYHolder holder = new ScaleYHolder();
        holder.animatorSet = animatorSet;
        // The set is stored before start so a cancel during the delay can find it. A second call
        // for the same view replaces the entry.
        holdersByView.put(view, holder);
        animatorSet.start();
        return null;
    }

    @Override
    void cancelAnimation(ShapeFrameView view, boolean jumpToStart, boolean finishAnimation) {
        super.cancelAnimation(view, jumpToStart, finishAnimation);
        // clearAnimation does not reach the AnimatorSet, so the set is cancelled below.
        view.clearAnimation();

        if (holdersByView.containsKey(view)) {
            ScaleYHolder holder = holdersByView.get(view);

            if (holder.animatorSet != null) {
                // Cancelling a running animator also fires its onAnimationEnd, which calls
                // removeAnimation.
                holder.animatorSet.cancel();
            }
        }
    }

    @Override
    public void removeAnimation(View view) {
        // The superclass cleanup runs before the entry is dropped.
        super.removeAnimation(view);

        if (holdersByView.containsKey(view)) {
            holdersByView.remove(view);
        }
    }
}
