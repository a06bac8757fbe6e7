/*
 * Grows views in from nothing or shrinks them away while fading, using one ViewPropertyAnimator
 * per view, with bit 0x8000_0000 of getFlags() selecting hiding. Animators are kept per view for
 * cancelAnimation(). removeAnimation() restores a hardware layer and sets the final visibility.
 */
package com.valroro.presentation.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

public class ScaleFadeEffect extends EffectAnimation {

    private HashMap<View, ScaleFadeAnimatorHolder> animators;

    private class ScaleFadeAnimatorHolder {
        public ViewPropertyAnimator viewAnimator;
    }

    public ScaleFadeEffect() {
        super();
        animators = new HashMap<View, ScaleFadeAnimatorHolder>();
    }

    @Override
    protected ViewPropertyAnimator animateView(View view) {

        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Hiding: scale goes from 1 to 0 and alpha to 0; showing: scale goes from 0 to 1 and alpha
        // to 1. Alpha starts from whatever value the view already has.
        boolean hide = (getFlags() & 0x8000_0000) != 0;
        float initial = hide ? 1.f : 0.f;
        float end = (1.f - initial);
        // Both scales are set before the animator is fetched, so it starts from the chosen size.
        view.setScaleX(initial);
        view.setScaleY(initial);
        ViewPropertyAnimator viewAnimator = super.animateView(view);
        viewAnimator.setStartDelay((long) getDelay());
        viewAnimator.scaleX(end);
        viewAnimator.scaleY(end);
        viewAnimator.alpha(end);
        ScaleFadeAnimatorHolder holder = new ScaleFadeAnimatorHolder();
        holder.viewAnimator = viewAnimator;
        animators.put(view, holder);
        return viewAnimator;
    }

    @Override
    public void setEndState(View view, int index) {
        // Writes alpha 1 when the flag is set and 0 otherwise, then defers to the base class.
        view.setAlpha((getFlags() & 0x8000_0000) != 0 ? 1.f : 0.f);
         
        super.setEndState(view, index);
    }

    @Override
    void cancelAnimation(ShapeFrameView view, boolean abort, boolean allAnimations) {
        super.cancelAnimation(view, abort, allAnimations);
        // Cancels the stored animator if one exists; its entry is dropped only by
        // removeAnimation().
        view.clearAnimation();
        if (animators.containsKey(view)) {
            ScaleFadeAnimatorHolder holder = animators.get(view);
            if(holder.viewAnimator != null) {
                holder.viewAnimator.cancel();
            }
        }
    }


    @Override
    public void removeAnimation(View view) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
         
        // A hidden view is made INVISIBLE, not just left at zero scale and alpha; a shown one is
        // made VISIBLE.
        view.setVisibility((getFlags() & 0x8000_0000) != 0 ? View.INVISIBLE : View.VISIBLE);

        super.removeAnimation(view);
        if (animators.containsKey(view)) {
            animators.remove(view);
        }
    }
}
