package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ColorFilterView;
import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

/**
 * Color Blend emphasis: crossfades the shape's own colours into the blend colour (TintEffect's),
 * by raising the colour's opacity over the shape's pixels from 0 to full. Works only on
 * ColorFilterView; any other view is removed from the effect at once.
 */
public class ColorBlendEffect extends EffectAnimation {
    private HashMap<View, ValueAnimator> animators = new HashMap<View, ValueAnimator>();

    @Override
    void cancelAnimation(ShapeFrameView view, boolean abort, boolean allAnimations) {
        super.cancelAnimation(view, abort, allAnimations);
        view.clearAnimation();
        ValueAnimator animator = animators.get(view);
        if (animator != null)
            animator.cancel();
    }

    @Override
    protected ViewPropertyAnimator animateView(final View view) {
        if (view instanceof ColorFilterView) {
            final ColorFilterView animatableView = (ColorFilterView) view;
            view.setVisibility(View.VISIBLE);
            ValueAnimator animator = ValueAnimator.ofInt(0, 255);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int alpha = (Integer) valueAnimator.getAnimatedValue();
                    // SRC_ATOP lays the colour over the shape's pixels only, weighted by its alpha,
                    // so each pixel is alpha * colour + (1 - alpha) * its own colour.
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.argb(alpha, 229, 127, 127), PorterDuff.Mode.SRC_ATOP);
                    animatableView.setEffect(filter, (Xfermode) null, (Rect) null);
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
        return null;
    }

    @Override
    public void removeAnimation(View view) {
        super.removeAnimation(view);
        animators.remove(view);
    }
}
