/*
 * Fades views in or out with a ViewPropertyAnimator, with bit 0x8000_0000 of getFlags() choosing
 * the direction. Each animator is kept per view so cancelAnimation() can stop it.
 * removeAnimation() drops it and moves the view from a software layer back to a hardware layer.
 */
package com.valroro.presentation.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

public class FadeEffect extends EffectAnimation {

    private HashMap<View, FadeAnimatorHolder> animators;

    private class FadeAnimatorHolder {
        public ViewPropertyAnimator viewAnimator;
    }

    public FadeEffect() {
        super();
        animators = new HashMap<View, FadeAnimatorHolder>();
    }

    @Override
    protected ViewPropertyAnimator animateView(View view) {

        // The view renders in a software layer while fading; removeAnimation() switches it to a
        // hardware layer afterwards.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Flag bit set: alpha goes from 1 to 0; bit clear: from 0 to 1, since the end is always 1
        // minus the start.
        float initial = (getFlags() & 0x8000_0000) != 0 ? 1.f : 0.f;
        float end = 1.f - initial;
        view.setAlpha(initial);
        // Alpha is set before the animator is fetched, so the fade starts from the chosen value
        // rather than the view's current one.
        ViewPropertyAnimator viewAnimator = super.animateView(view);
        viewAnimator.setStartDelay((long) getDelay());
        viewAnimator.alpha(end);
        FadeAnimatorHolder holder = new FadeAnimatorHolder();
        holder.viewAnimator = viewAnimator;
        animators.put(view, holder);
        return viewAnimator;
    }

    @Override
    public void setEndState(View view, int index) {
        float end = (getFlags() & 0x8000_0000) != 0 ? 1.f : 0.f;

        // A null view skips the alpha write but is still passed on to the base class.
        if(view != null)
            view.setAlpha(end);
         
        super.setEndState(view, index);
    }

    @Override
    void cancelAnimation(ShapeFrameView view, boolean abort, boolean allAnimations) {
        super.cancelAnimation(view, abort, allAnimations);
        view.clearAnimation();
        // Cancels the stored animator if any; the entry stays until removeAnimation().
        if (animators.containsKey(view)) {
            FadeAnimatorHolder holder = animators.get(view);
            if(holder.viewAnimator != null) {
                holder.viewAnimator.cancel();
            }
        }
    }

    @Override
    public void removeAnimation(View view) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        super.removeAnimation(view);
        if (animators.containsKey(view)) {
            animators.remove(view);
        }
    }
}
