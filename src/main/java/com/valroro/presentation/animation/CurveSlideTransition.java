/*
 * Slides a view vertically along a curved path while fading it, using the older view Animation API
 * rather than a ViewPropertyAnimator. animateView puts a path animation and a fade into one
 * AnimationSet, stores it in entries under the view, and starts it on the view. When the path
 * animation ends, its listener calls removeAnimation, which sets the final visibility and drops
 * the entry. cancelAnimation looks up the same entry to cancel a set that is still running. Flag
 * bit 0x80000000 selects the reverse direction in every method that reads it.
 */
package com.valroro.presentation.animation;

import android.graphics.Path;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.valroro.iphone.OffsetPoint;
import com.valroro.iphone.ScreenSize;
import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

public class CurveSlideTransition extends EffectAnimation
{
    /**
     * Holds the running set for one view, so cancelAnimation can reach it.
     */
    private class AnimationEntry 
    {
        public AnimationSet animationSet;
    }
    
    private HashMap<View, AnimationEntry> entries = new HashMap<View, AnimationEntry>();

    public CurveSlideTransition()
    {
    }
    
    @Override
    public int getFlagMask()
    {
        // The mask includes bit 0x80000000, which this class reads as the reverse flag.
        return (0xC0000000);
    }
    
    @Override
    protected ViewPropertyAnimator animateView(final View view)
    {
        boolean reverse = ((getFlags() & 0x80000000) != 0);
        
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1.0f);
        
        OffsetPoint offset = new OffsetPoint(view.getX(), view.getY());
        
        ScreenSize parentSize;
        
        View parent = (View)view.getParent();
        
        // A view without a parent measures against itself, so the travel distance comes from its
        // own size.
        if (parent == null)
        {
            parent = view;
        }
        
        parentSize = new ScreenSize(parent.getWidth(), parent.getHeight());
        
        // The second control point sits this far above zero, which makes the curve overshoot past
        // zero before settling. Example: with parent height 1000 and view y 200, going forward,
        // the path runs from 800 to 0 with controls at 800 and -300, and at t 0.8 the cubic is
        // about -32.
        float controlY = 0.30f * parentSize.height;
        
        float initialY;
        float endY;
        
        // Going forward, the path starts at the distance from the view's top to the parent's
        // bottom and ends at 0. Reverse runs the other way.
        if (reverse == true)
        {
            initialY = 0;
        }
        else
        {
            initialY = parentSize.height - offset.y;
        }
        
        if (reverse == true)
        {
            endY = parentSize.height - offset.y;
        }
        else
        {
            endY = 0;
        }
        
        float initialAlpha;
        float endAlpha;
        
        if (reverse == true)
        {
            initialAlpha = 1.0f;
        }
        else
        {
            initialAlpha = 0.0f;
        }
        // The fade mirrors the slide: forward goes from 0 to 1 and reverse from 1 to 0.
        endAlpha = 1.0f - initialAlpha;
        
        Path path = new Path();
        path.moveTo(0, initialY);
        // x stays 0 throughout, so the motion is purely vertical. The first control point equals
        // the start point.
        path.cubicTo(0, initialY, 0, -controlY, 0, endY);
        
        PathAnimation pathAnim = new PathAnimation(path);
        pathAnim.setFillAfter(true);
        pathAnim.setDuration((long)getDuration());
        pathAnim.setStartOffset((long)getDelay());
        // Only the path animation has a listener, so its end alone triggers cleanup. The fade has
        // the same duration and delay, so both finish together.
        pathAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
            
            @Override
            public void onAnimationEnd(
                Animation animation)
            {
                removeAnimation(view);
            }
        });

        AlphaAnimation alphaAnim = new AlphaAnimation(initialAlpha, endAlpha);
        alphaAnim.setDuration((long)getDuration());
        // The path and fade animations are both offset by the delay.
        alphaAnim.setStartOffset((long)getDelay());
        
        // false lets each child keep its own interpolator.
        AnimationSet animSet = new AnimationSet(false);
        
        animSet.addAnimation(pathAnim);
        animSet.addAnimation(alphaAnim);
       
        AnimationEntry entry = new AnimationEntry();
        entry.animationSet = animSet;
        
        entries.put(view, entry);
        
        view.startAnimation(animSet);
        
        // Returns null because the animation runs through view.startAnimation, not through a
        // property animator.
        return (null);
    }

    @Override
    public void setEndState(
        View view,
        int slideIndex)
    {
        boolean reverse = ((getFlags() & 0x80000000) != 0);
        
        // The end alpha is 1 for reverse and 0 for forward, and it is set before the base class
        // applies its end state.
        view.setAlpha((reverse == true) ? 1.0f : 0.0f);
                
        super.setEndState(view, slideIndex);
    }
    
    @Override
    void cancelAnimation(
        ShapeFrameView canvasShape, 
        boolean finishAnimation, 
        boolean willContinue)
    {
        super.cancelAnimation(canvasShape, finishAnimation, willContinue);
        // Clears the view's animation first, then cancels the stored set too. The entry stays
        // until removeAnimation drops it.
        canvasShape.clearAnimation();
        
        if (entries.containsKey(canvasShape))
        {
            AnimationEntry entry = entries.get(canvasShape);
            if (entry.animationSet != null)
            {
                entry.animationSet.cancel();
            }
        }
    }

    @Override
    public void removeAnimation(
        View view)
    {
        int visibility = View.VISIBLE;
        
        // Reverse leaves the view invisible after the slide; forward leaves it visible.
        if ((getFlags() & 0x80000000) != 0)
        {
            visibility = View.INVISIBLE;
        }
        
        view.setVisibility(visibility);
        
        super.removeAnimation(view);
        
        if (entries.containsKey(view))
        {
            entries.remove(view);
        }
    }
}
