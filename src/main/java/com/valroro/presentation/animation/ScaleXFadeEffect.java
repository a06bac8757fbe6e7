/*
 * Turns views around their vertical axis by animating scaleX between 1 and -1 while fading, with
 * bit 0x8000_0000 of getFlags() selecting hiding. One ViewPropertyAnimator per view is stored for
 * cancelAnimation(). removeAnimation() restores a hardware layer and sets visibility by direction.
 */
package com.valroro.presentation.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

public class ScaleXFadeEffect extends EffectAnimation {

    private HashMap<View, ScaleXFadeAnimatorHolder> animators;

    private class ScaleXFadeAnimatorHolder {
        public ViewPropertyAnimator viewAnimator;
    }

    public ScaleXFadeEffect() {
        super();
        animators = new HashMap<View, ScaleXFadeAnimatorHolder>();
    }

    @Override
    protected ViewPropertyAnimator animateView(View view) {

        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        boolean hide = (getFlags() & 0x8000_0000) != 0;
        // Hiding: scaleX goes from 1 to -1 and alpha to 0; showing: from -1 to 1 and alpha to 1.
        // Scale crosses 0 halfway, where the view is edge-on.
        float initial = hide ? 1.f : -1.f;
        float end = -initial;
        float endOpacity = (1.f - (hide ? 1.f : 0.f));
        // Only the X scale is set; scaleY keeps its current value.
        view.setScaleX(initial);
        ViewPropertyAnimator viewAnimator = super.animateView(view);
        viewAnimator.setStartDelay((long) getDelay());
        viewAnimator.scaleX(end);
        viewAnimator.alpha(endOpacity);
        ScaleXFadeAnimatorHolder holder = new ScaleXFadeAnimatorHolder();
        holder.viewAnimator = viewAnimator;
        animators.put(view, holder);
        return viewAnimator;
    }

    @Override
    public void setEndState(View view, int index) {
        boolean hide = (getFlags() & 0x8000_0000) != 0;

        // Alpha is 1 when the flag is set and 0 otherwise before the base class applies its part.
        view.setAlpha(hide ? 1.f : 0.f);
         
        super.setEndState(view, index);
    }

    @Override
    void cancelAnimation(ShapeFrameView view, boolean abort, boolean allAnimations) {
        super.cancelAnimation(view, abort, allAnimations);
        // Clears any view Animation, then cancels the stored animator; the entry stays until
        // removeAnimation().
        view.clearAnimation();
        if (animators.containsKey(view)) {
            ScaleXFadeAnimatorHolder holder = animators.get(view);
            if(holder.viewAnimator != null) {
                holder.viewAnimator.cancel();
            }
        }
    }


    @Override
    public void removeAnimation(View view) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
         
        boolean hide = (getFlags() & 0x8000_0000) != 0;
        // Visibility follows the direction, so the final state does not depend on the last scale
        // or alpha alone.
        view.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);

        super.removeAnimation(view);
        if (animators.containsKey(view)) {
            animators.remove(view);
        }
    }
}
