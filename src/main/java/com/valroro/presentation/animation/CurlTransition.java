/*
 * Plays a curl on a view with the older view Animation framework. A PathAnimation along a
 * quadratic curve, a scale and an alpha animation all sit in one AnimationSet with the same
 * duration and start offset. The top flag bit selects reverse. Reverse swaps the curve's end
 * points and the scale and alpha ranges, so the view grows from 1x to 2x while fading out. Without
 * reverse it shrinks from 2x to 1x while fading in. The view draws in a software layer during the
 * run. The path animation's end calls removeAnimation, which restores a hardware layer, sets the
 * final visibility from the same bit and drops the holder kept for cancelAnimation.
 */
package com.valroro.presentation.animation;

import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

public class CurlTransition extends DirectionalTransition {

    private class CurlHolder {
        public AnimationSet animationSet;
    }

    private HashMap<View, CurlHolder> holdersByView = new HashMap<View, CurlHolder>();

    @Override
    public int getFlagMask() {
        // -1073741824 is 0xC0000000, the top two bits. Only the top bit, 0x80000000, is read here,
        // as reverse.
        return -1073741824;
    }

    @Override
    protected ViewPropertyAnimator animateView(final View view) {
        // Rendered in software while animating; removeAnimation switches the view back to a hardware
        // layer.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        View parent = (View) view.getParent();

        // With no parent, nothing starts and removeAnimation is not called here.
        if (parent == null) {
            return null;
        }

        view.setVisibility(View.VISIBLE);
        view.setAlpha(1.0f);
        Path path = new Path();
        // The curve is sized from the parent, not the view. A 1000x800 parent gives end points
        // (0,0) and (0,320) and a control point at (400,160).
        float width = parent.getWidth();
        float height = parent.getHeight();
        float halfWidth = width * 0.4f;
        float halfHeight = height * 0.4f;
        // The test uses != 0 because 0x80000000 is the int sign bit, so a set bit gives a negative
        // result rather than a positive one.
        boolean reverse = (getFlags() & 0x80000000) != 0;
        float scale1 = reverse ? 1.0f : 2.0f;
        float scale2 = reverse ? 2.0f : 1.0f;
        float alpha1 = reverse ? 1.0f : 0.0f;
        // alpha2 is always the opposite end, so alpha runs 0 to 1 without reverse and 1 to 0 with
        // it.
        float alpha2 = 1.0f - alpha1;
        PointF startPoint = reverse ? new PointF(0, 0) : new PointF(0, halfHeight);
        PointF endPoint = reverse ? new PointF(0, halfHeight) : new PointF(0, 0);
        PointF controlPoint = reverse ? new PointF(halfWidth, halfHeight * 0.5f) :
                                        new PointF(halfWidth, halfHeight * 0.5f);
        path.moveTo(startPoint.x, startPoint.y);
        path.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
        PathAnimation animation = new PathAnimation(path);
        // setFillAfter keeps the last path position applied after the animation ends.
        animation.setFillAfter(true);
        animation.setDuration((long) this.getDuration());
        // The path, scale and alpha animations are all offset by the delay. Release follows the
        // path animation's end.
        animation.setStartOffset((long) this.getDelay());
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Only this listener ends the transition, since the scale and alpha animations
                // have no listener. With the same duration and offset, all three finish together.
                removeAnimation(view);
            }
        });

        // With no pivot arguments, ScaleAnimation scales about the view's top-left corner.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(scale1, scale2, scale1, scale2);
        scaleAnimation.setDuration((long) this.getDuration());
        scaleAnimation.setStartOffset((long) this.getDelay());
        final AlphaAnimation alphaAnimation = new AlphaAnimation(alpha1, alpha2);
        alphaAnimation.setDuration((long) this.getDuration());
        alphaAnimation.setStartOffset((long) this.getDelay());
        // false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(animation);

        CurlHolder holder = new CurlHolder();
        holder.animationSet = animationSet;
        holdersByView.put(view, holder);
        // Null is returned because the set runs through startAnimation, not a
        // ViewPropertyAnimator.
        view.startAnimation(animationSet);
        return null;
    }

    @Override
    public void setEndState(View view, int flags) {
        boolean reverse = (getFlags() & 0x80000000) != 0;
        float alpha = reverse ? 1 : 0;
        view.setAlpha(alpha);
        // Alpha is set before the superclass call, so the superclass end state is applied on top
        // of it.
        super.setEndState(view, flags);
    }

    @Override
    void cancelAnimation(ShapeFrameView view, boolean jumpToStart, boolean finishAnimation) {
        super.cancelAnimation(view, jumpToStart, finishAnimation);
        view.clearAnimation();

        if (holdersByView.containsKey(view)) {
            CurlHolder holder = holdersByView.get(view);

            if (holder.animationSet != null) {
                // The stored set is cancelled as well, after clearAnimation has run on the view.
                holder.animationSet.cancel();
            }
        }
    }

    @Override
    public void removeAnimation(View view) {
        // The hardware layer is restored whether the transition ended normally or was released
        // early.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        boolean reverse = (getFlags() & 0x80000000) != 0;
        // A reverse run leaves the view invisible, and a forward run leaves it visible.
        view.setVisibility(reverse ? View.INVISIBLE : View.VISIBLE);
        super.removeAnimation(view);

        // The entry is dropped only after the superclass cleanup.
        if (holdersByView.containsKey(view)) {
            holdersByView.remove(view);
        }
    }
}
