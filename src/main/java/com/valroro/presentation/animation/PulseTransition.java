/*
 * Pulses a view once: it grows to 105% scale while fading to 75% alpha, then returns to full size
 * and full opacity. animateView builds the two phases into one AnimatorSet, stores it in animators
 * under the view, and starts it after the configured delay. The end of the last fade calls
 * removeAnimation, which restores a hardware layer, sets the final visibility and drops the entry.
 * cancelAnimation cancels a stored set.
 */
package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

public class PulseTransition extends EffectAnimation
{
    private class AnimatorEntry 
    {
        public AnimatorSet animatorSet;
    }
    
    /**
     * Holds the running set for each view so cancelAnimation can stop it. removeAnimation
     * drops the entry.
     */
    private HashMap<View, AnimatorEntry> animators = new HashMap<View, AnimatorEntry>();
    
    public PulseTransition()
    {
    }
    
    @Override
    protected ViewPropertyAnimator animateView(
        final View view)
    {
        // The view draws through a software layer while pulsing. removeAnimation switches it
        // to a hardware layer.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        view.setVisibility(View.VISIBLE);
        
        ObjectAnimator scaleXAnim1 = ObjectAnimator.ofFloat(view, "ScaleX", 1.0f, 1.05f);
        // Each phase takes half the duration. With a duration of 600, the grow phase runs 300 ms
        // and the return phase another 300 ms.
        scaleXAnim1.setDuration((long)(getDuration() / 2.0));
        ObjectAnimator scaleYAnim1 = ObjectAnimator.ofFloat(view, "ScaleY", 1.0f, 1.05f);
        scaleYAnim1.setDuration((long)(getDuration() / 2.0));
        ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(view, "Alpha", 1.0f, 0.75f);
        alphaAnim1.setDuration((long)(getDuration() / 2.0));
        
        ObjectAnimator scaleXAnim2 = ObjectAnimator.ofFloat(view, "ScaleX", 1.05f, 1.0f);
        scaleXAnim2.setDuration((long)(getDuration() / 2.0));
        ObjectAnimator scaleYAnim2 = ObjectAnimator.ofFloat(view, "ScaleY", 1.05f, 1.0f);
        scaleYAnim2.setDuration((long)(getDuration() / 2.0));
        ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(view, "Alpha", 0.75f, 1.0f);
        alphaAnim2.setDuration((long)(getDuration() / 2.0));
        
        // Only the last fade carries the listener. It ends together with the other second-phase
        // animators because they all have the same duration.
        alphaAnim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                removeAnimation(view);
            }
        });
        
        AnimatorSet animSet = new AnimatorSet();
        
        // The delay applies to the set as a whole, so both phases shift together.
        animSet.setStartDelay((long)getDelay());
        
        animSet.play(scaleXAnim1).with(scaleYAnim1).with(alphaAnim1);
        // The second phase starts after alphaAnim1, which ends together with the other first-phase
        // animators.
        animSet.play(scaleXAnim2).with(scaleYAnim2).with(alphaAnim2).after(alphaAnim1);
        
        AnimatorEntry entry = new AnimatorEntry();
        entry.animatorSet = animSet;
        
        animators.put(view, entry); 
        
        animSet.start();
        
        return (null);
    }
    
    @Override
    public void setEndState(
        View view,
        int slideIndex)
    {
        // Restores full alpha, which the fade lowers to 0.75 while the pulse runs.
        view.setAlpha(1.0f);
        super.setEndState(view, slideIndex);
    }

    @Override
    void cancelAnimation(
        ShapeFrameView canvasShape, 
        boolean finishAnimation, 
        boolean willContinue)
    {
        super.cancelAnimation(canvasShape, finishAnimation, willContinue);
        // Clears the view's own animation, then cancels a stored set. The entry stays until
        // removeAnimation.
        canvasShape.clearAnimation();
        
        if (animators.containsKey(canvasShape))
        {
            AnimatorEntry entry = animators.get(canvasShape);
            if (entry.animatorSet != null)
            {
                entry.animatorSet.cancel();
            }
        }
    }
    
    @Override
    public void removeAnimation(
        View view)
    {
        // Switches back from the software layer that animateView set.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        int visibility = View.VISIBLE;
        
        // The top flag bit leaves the view hidden once the effect ends
        if ((getFlags() & 0x80000000) != 0)
        {
            visibility = View.INVISIBLE;
        }
        
        view.setVisibility(visibility);

        super.removeAnimation(view);
        
        if (animators.containsKey(view))
        {
            animators.remove(view);
        }
    }
}
