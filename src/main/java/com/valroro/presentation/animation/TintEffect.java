/*
 * Tints color-filter-capable views by animating a color from gray to a fixed opaque end color and
 * applying it each frame as an SRC_IN PorterDuff filter with a tint blend mode. The started
 * AnimatorSet is recorded per view for cancelAnimation(). removeAnimation() forgets it when the
 * animation ends, or at once when the view lacks filter support.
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
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ColorFilterView;
import com.valroro.notes.ShapeFrameView;
import com.valroro.utils.BlendModes;

import java.util.HashMap;

public class TintEffect extends EffectAnimation {

    /**
     * Holds one running set per tinted view; a repeat call for the same view overwrites its entry.
     */
    private HashMap<View, TintAnimatorHolder> animators;

    private class TintAnimatorHolder {
        public AnimatorSet animatorSet;
    }

    public TintEffect() {
        super();
        animators = new HashMap<View, TintAnimatorHolder>();
    }

    @Override
    void cancelAnimation(ShapeFrameView view, boolean abort, boolean allAnimations) {
        // Base cancellation first, then any view Animation is cleared and the recorded set
        // cancelled if present; the record stays until removeAnimation().
        super.cancelAnimation(view, abort, allAnimations);
        view.clearAnimation();
        if (animators.containsKey(view)) {
            TintAnimatorHolder holder = animators.get(view);
            if (holder.animatorSet != null) {
                holder.animatorSet.cancel();
            }
        }
    }

    @Override
    protected ViewPropertyAnimator animateView(final View view) {

        if(view instanceof ColorFilterView) {
            final ColorFilterView colorFilterView = (ColorFilterView) view;

            // The fixed end color, fully opaque; the animation starts from Color.GRAY.
            int endColor = Color.argb(255, 229, 127, 127);

            // Made visible before animating, so the tint shows from the first frame.
            view.setVisibility(View.VISIBLE);

            ValueAnimator animator =
                    ValueAnimator.ofObject(new ArgbEvaluator(), Color.GRAY, endColor);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int color = (Integer) valueAnimator.getAnimatedValue();
                    // SRC_IN keeps the view's own alpha and replaces its color with the current
                    // tint, so shapes keep their outline.
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                    colorFilterView.setEffect(filter, BlendModes.TINT_MODE, (Rect) null);
                    colorFilterView.invalidate();
                }
            });
            animator.setDuration((long) getDuration());
            // Delay and duration are truncated from the effect's float settings to whole
            // milliseconds.
            animator.setStartDelay((long) getDelay());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // On finish the view's record is removed.
                    removeAnimation(view);
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator);
            // The set starts before the holder is stored, so cancelAnimation() can reach it only
            // once the put below has run.
            animatorSet.start();

            TintAnimatorHolder holder = new TintAnimatorHolder();
            holder.animatorSet = animatorSet;
            animators.put(view, holder);
        }
        else {
            // Views that cannot take a color filter finish at once with no animation.
            removeAnimation(view);
        }

        // Always null; the AnimatorSet drives the tint.
        return null;
    }

    @Override
    public void removeAnimation(View view) {
        // Base cleanup first, then the per-view record is dropped.
        super.removeAnimation(view);
        if (animators.containsKey(view)) {
            animators.remove(view);
        }
    }
}
