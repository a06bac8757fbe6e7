/*
 * For each view handed to animateView, a ColorFilterView is made visible and a ValueAnimator
 * blends a colour from black to light grey over getDuration after getDelay. Each frame installs
 * that colour as a DST_OVER filter combined with a LIGHTEN xfermode. The animator is kept per view
 * so cancelAnimation can stop it, and its end calls removeAnimation, which drops it again.
 */
package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ColorFilterView;
import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

/**
 * Animates a colour filter from black to light grey with the lighten blend mode, the counterpart
 * of DarkenEffect. Works only on ColorFilterView; any other view is removed from the effect at
 * once.
 */
public class LightenEffect extends EffectAnimation {
    /**
     * Holds the running colour animator of each view. Entries leave in removeAnimation, so a view
     * that never started or has finished has none.
     */
    private HashMap<View, ValueAnimator> animators = new HashMap<View, ValueAnimator>();

    @Override
    void cancelAnimation(ShapeFrameView view, boolean abort, boolean allAnimations) {
        super.cancelAnimation(view, abort, allAnimations);
        view.clearAnimation();
        // This is null for views with no entry, hence the check before cancelling.
        ValueAnimator animator = animators.get(view);
        if (animator != null)
            animator.cancel();
    }

    @Override
    protected ViewPropertyAnimator animateView(final View view) {
        if (view instanceof ColorFilterView) {
            final ColorFilterView animatableView = (ColorFilterView) view;
            // One xfermode object serves every frame of this view's animation.
            final PorterDuffXfermode lighten = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
            view.setVisibility(View.VISIBLE);
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), Color.BLACK, Color.LTGRAY);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int color = (Integer) valueAnimator.getAnimatedValue();
                    // The filter is rebuilt from the interpolated colour each frame. Invalidate
                    // makes the view redraw with it.
                    animatableView.setEffect(new PorterDuffColorFilter(color, PorterDuff.Mode.DST_OVER), lighten, (Rect) null);
                    animatableView.invalidate();
                }
            });
            animator.setDuration((long) getDuration());
            animator.setStartDelay((long) getDelay());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeAnimation(view);
                }
            });
            animators.put(view, animator);
            animator.start();
        } else {
            removeAnimation(view);
        }
        // The work runs on the ValueAnimator, so no ViewPropertyAnimator is returned.
        return null;
    }

    @Override
    public void removeAnimation(View view) {
        super.removeAnimation(view);
        animators.remove(view);
    }
}
