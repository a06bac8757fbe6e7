/*
 * Animates a color filter on a ColorFilterView with two ARGB animators that run back to back. The
 * first goes from black to dark gray over half the duration and the second goes back to black over
 * the other half. Each frame sets a DST-mode PorterDuff filter with BlendModes.FILTER_MODE. A view
 * of any other type goes straight to removeAnimation. The running AnimatorSet is stored per view
 * so cancelAnimation can stop it. The second animator's end resets the effect and calls
 * removeAnimation, which drops the entry before the superclass cleanup.
 */
package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ColorFilterView;
import com.valroro.notes.ShapeFrameView;
import com.valroro.utils.BlendModes;

import java.util.HashMap;

public class ColorFadeTransition extends EffectAnimation {

    private class ColorFadeHolder {
        public AnimatorSet animatorSet;
    }

    /**
     * Keeps each view's running set so cancelAnimation can stop it. removeAnimation drops the entry.
     */
    private HashMap<View, ColorFadeHolder> holdersByView = new HashMap<View, ColorFadeHolder>();

    @Override
    protected ViewPropertyAnimator animateView(final View view) {
        if (!(view instanceof ColorFilterView)) {
            removeAnimation(view);
            return null;
        }

        final ColorFilterView colorView = (ColorFilterView) view;
        // The view is made visible at once, before the start delay ends, rather than on the first
        // animated frame.
        view.setVisibility(View.VISIBLE);

        ValueAnimator colorAnimation1 = ValueAnimator.ofObject(new ArgbEvaluator(), Color.BLACK,
                Color.DKGRAY);
        colorAnimation1.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (int) animator.getAnimatedValue();
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, Mode.DST);
                colorView.setEffect(colorFilter, BlendModes.FILTER_MODE, null);
                colorView.invalidate();
            }
        });
        // Each half gets getDuration() / 2, computed as a float and then truncated. For example, a
        // duration of 1001 gives 500 ms per half.
        colorAnimation1.setDuration((long) (this.getDuration() / 2f));
        // Only the first animator carries the delay. The second starts when the first ends, as
        // chained in the set below.
        colorAnimation1.setStartDelay((long) this.getDelay());

        ValueAnimator colorAnimation2 = ValueAnimator.ofObject(new ArgbEvaluator(), Color.DKGRAY,
                Color.BLACK);
        colorAnimation2.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (int) animator.getAnimatedValue();
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, Mode.DST);
                colorView.setEffect(colorFilter, BlendModes.FILTER_MODE, null);
                colorView.invalidate();
            }
        });
        colorAnimation2.setDuration((long) (this.getDuration() / 2f));
        // Only the second animator ends the transition. It resets the effect with all-null
        // arguments and then releases the view through removeAnimation.
        colorAnimation2.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                colorView.setEffect(null, null, null);
                removeAnimation(view);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(colorAnimation1);
        // after() holds colorAnimation2 until colorAnimation1 ends, so the two halves never
        // overlap.
        animatorSet.play(colorAnimation2).after(colorAnimation1);
        ColorFadeHolder holder = new ColorFadeHolder();
        holder.animatorSet = animatorSet;
        // The set is stored before start so a cancel that arrives during the delay can still find
        // it. A second call for the same view replaces the earlier entry.
        holdersByView.put(view, holder);
        animatorSet.start();
        // Null is returned because the AnimatorSet does the work, not a ViewPropertyAnimator.
        return null;
    }

    @Override
    void cancelAnimation(ShapeFrameView view, boolean jumpToStart, boolean finishAnimation) {
        super.cancelAnimation(view, jumpToStart, finishAnimation);
        // clearAnimation stops only view Animations, so the AnimatorSet must be cancelled
        // separately below.
        view.clearAnimation();

        if (holdersByView.containsKey(view)) {
            ColorFadeHolder holder = holdersByView.get(view);

            if (holder.animatorSet != null) {
                // If the second animator is running, cancelling it also fires its onAnimationEnd.
                // That resets the effect and calls removeAnimation.
                holder.animatorSet.cancel();
            }
        }
    }

    @Override
    public void removeAnimation(View view) {
        // The entry is dropped before the superclass runs its cleanup.
        if (holdersByView.containsKey(view)) {
            holdersByView.remove(view);
        }

        super.removeAnimation(view);
    }
}
