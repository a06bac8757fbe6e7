/*
 * Darkens color-filter-capable views by animating a color from white to dark gray and re-applying
 * it each frame as a color filter with a darken blend mode. Each started AnimatorSet is kept per
 * view, so cancelAnimation() can stop it. removeAnimation() drops that entry when the animation
 * ends, or at once when the view cannot take the effect.
 */
package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ColorFilterView;
import com.valroro.notes.ShapeFrameView;
import com.valroro.utils.BlendModes;

import java.util.HashMap;

public class DarkenEffect extends EffectAnimation {

    /**
     * One entry per view being darkened: put in animateView(), removed in removeAnimation(). A
     * second call for the same view replaces the earlier entry.
     */
    private HashMap<View, DarkenAnimatorHolder> animators;

    private class DarkenAnimatorHolder {
        public AnimatorSet animatorSet;
    }

    public DarkenEffect() {
        super();
        animators = new HashMap<View, DarkenAnimatorHolder>();
    }

    @Override
    void cancelAnimation(ShapeFrameView view, boolean abort, boolean allAnimations) {
        super.cancelAnimation(view, abort, allAnimations);
        view.clearAnimation();
        if (animators.containsKey(view)) {
            DarkenAnimatorHolder holder = animators.get(view);
            if (holder.animatorSet != null) {
                holder.animatorSet.cancel();
            }
        }
    }

    @Override
    protected ViewPropertyAnimator animateView(final View view) {

        if (view instanceof ColorFilterView) {

            final ColorFilterView animatableView = (ColorFilterView) view;

            view.setVisibility(View.VISIBLE);

            // ArgbEvaluator blends each channel separately, so halfway through the color lies
            // midway between white and dark gray.
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, Color.DKGRAY);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int color = (Integer) valueAnimator.getAnimatedValue();
                    // A fresh filter is built every frame from the current color and handed to
                    // setEffect with the darken blend mode; invalidate() makes the view redraw
                    // with it.
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.DST_OVER);
                    animatableView.setEffect(filter, BlendModes.DARKEN_MODE, (Rect) null);
                    animatableView.invalidate();
                }
            });
            animator.setDuration((long) getDuration());
            // Duration and delay come from the effect's settings as floats and are truncated to
            // whole milliseconds.
            animator.setStartDelay((long) getDelay());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeAnimation(view);
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator);

            // Recorded before start(), so cancelAnimation() can find the set from the moment it
            // begins.
            DarkenAnimatorHolder holder = new DarkenAnimatorHolder();
            holder.animatorSet = animatorSet;
            animators.put(view, holder);

            animatorSet.start();
        }
        else {
            // Views without color-filter support get no animation; removing it at once means
            // nothing waits on them.
            Log.d("DarkenAnimation", "No AnimatableFrameView");
            removeAnimation(view);
        }

        // Always null, because the AnimatorSet does the work rather than a ViewPropertyAnimator.
        return null;
    }

    @Override
    public void removeAnimation(View view) {
        // Base cleanup runs first, then this view's record is forgotten.
        super.removeAnimation(view);
        if (animators.containsKey(view)) {
            animators.remove(view);
        }
    }
}
