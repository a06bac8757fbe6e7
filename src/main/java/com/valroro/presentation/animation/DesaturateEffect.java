/*
 * Drains the color from color-filter-capable views by animating saturation from 1 down to 0 and
 * applying a new ColorMatrix filter on every frame. Each started AnimatorSet is stored per view
 * for cancelAnimation(). removeAnimation() drops the entry when the animation finishes, and
 * unsupported views are removed straight away.
 */
package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ColorFilterView;
import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

public class DesaturateEffect extends EffectAnimation {

    /**
     * Maps each view being desaturated to its running set; removeAnimation() is the only place
     * entries are taken out.
     */
    private HashMap<View, DesaturateAnimatorHolder> animators;

    private class DesaturateAnimatorHolder {
        public AnimatorSet animatorSet;
    }

    public DesaturateEffect() {
        super();
        animators = new HashMap<View, DesaturateAnimatorHolder>();
    }

    @Override
    void cancelAnimation(ShapeFrameView view, boolean abort, boolean allAnimations) {
        // Cancels through the base class, clears any view Animation, then cancels the stored set
        // if present; the record itself stays until removeAnimation().
        super.cancelAnimation(view, abort, allAnimations);
        view.clearAnimation();
        if (animators.containsKey(view)) {
            DesaturateAnimatorHolder holder = animators.get(view);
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

            // ColorMatrix.setSaturation treats 1 as the original colors and 0 as grayscale, so at
            // the midpoint 0.5 the view keeps half its saturation.
            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float sat = (Float) valueAnimator.getAnimatedValue();
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(sat);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                    // No blend mode is passed, unlike the darken and tint effects; the matrix
                    // filter alone changes the colors.
                    animatableView.setEffect(filter, null, (Rect) null);
                    animatableView.invalidate();
                }
            });
            animator.setDuration((long) getDuration());
            // Both timings come from the effect's float settings, truncated to milliseconds.
            animator.setStartDelay((long) getDelay());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // When desaturation completes, the view's record is released.
                    removeAnimation(view);
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator);

            // Stored before the set starts so a cancel issued right after this call can reach it.
            DesaturateAnimatorHolder holder = new DesaturateAnimatorHolder();
            holder.animatorSet = animatorSet;
            animators.put(view, holder);

            animatorSet.start();
        }
        else {
            // A view that cannot take a color filter is finished immediately instead of animated.
            Log.d("DesaturateAnimation", "No AnimatableFrameView");

            removeAnimation(view);
        }

        // Null in every case; the AnimatorSet, not a ViewPropertyAnimator, runs the effect.
        return null;
    }

    @Override
    public void removeAnimation(View view) {
        super.removeAnimation(view);
        if (animators.containsKey(view)) {
            animators.remove(view);
        }
    }
}
