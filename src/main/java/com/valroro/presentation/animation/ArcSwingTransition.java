/*
 * Moves a view along a two-segment path inside its parent with a PathAnimation2 view animation
 * that also changes scale, rotation and alpha, and then keeps the end pose as plain view
 * properties. animateView starts the animation and stores a FinalState for the view in
 * finalStates. The end listener replaces that entry with the transform at the elapsed fraction,
 * clears the animation and calls removeAnimation, which applies the entry and then drops it.
 * cancelAnimation uses the same map to reach an animation that is still running, and the
 * 0x80000000 flag bit picks the reverse variant in every method.
 */
package com.valroro.presentation.animation;

import android.graphics.Path;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

public class ArcSwingTransition extends DirectionalTransition {
    /**
     * Keyed by view; an entry holds the running animation while it plays, and the captured end
     * transform between onAnimationEnd and removeAnimation.
     */
    private HashMap<View, FinalState> finalStates = new HashMap<View, FinalState>();

    @Override
    public int getFlagMask() {
        return -1073741824;
    }

    @Override
    protected ViewPropertyAnimator animateView(final View view) {
        // Software layer during the animation; removeAnimation switches to a hardware layer.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        final View parent = (View) view.getParent();

        if (parent != null) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1.0f);

            // Without the reverse bit the view grows from 0.1 to full size and fades in from 0 to
            // 1; with it, the view shrinks to 0.1 and fades out to 0.
            boolean reverse = (getFlags() & 0x80000000) != 0;
            Path path = new Path();

            // These hold the parent's full width and height, and they are used to size the path.
            float parentCX = parent.getWidth();
            float parentCY = parent.getHeight();

            float horizMid = 0.5f * parentCX;
            float vertDiffOffset = 0.1f * parentCY;

            // Path points are relative to the view; for a 1000x800 parent the forward path is
            // (500,-80) to (0,80) to (0,0), and the reverse path is (0,0) to (0,80) to (500,-80).
            float endX = reverse ? 0.0f : horizMid;
            float endY = reverse ? 0.0f : -vertDiffOffset;
            float startScale = reverse ? 1.0f : 0.1f;
            float endScale = reverse ? 0.1f : 1.0f;

            float startAlpha = reverse ? 1.0f : 0.0f;
            float endAlpha = 1.0f - startAlpha;

            // Rotation angles are given in radians and converted to degrees.
            float startRot = reverse ? 0.0f : (float) Math.toDegrees(-2.356194490192345);
            float endRot = reverse ? (float) Math.toDegrees(-1.413716694115407) : 0.0f;

            path.moveTo(endX, endY);
            path.lineTo(0.0f, vertDiffOffset);
            path.lineTo(horizMid - endX, -vertDiffOffset - endY);

            PathAnimation2 animation = new PathAnimation2(path, startScale, endScale, startRot, endRot, startAlpha, endAlpha);
            // Duration and delay come from the transition's settings, truncated to whole
            // milliseconds.
            animation.setDuration((long)getDuration());
            animation.setStartOffset((long)getDelay());

            final ArcSwingTransition self = this;

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Elapsed fraction of the animation, clamped to 1
                    float fraction = animation.getDuration() > 0 ? (AnimationUtils.currentAnimationTimeMillis() - animation.getStartTime()) / (float)animation.getDuration() : 1.0f;
                    // Example: a 400 ms duration with 500 ms elapsed gives 1.25, which is clamped
                    // to 1 so the path's end is used; a zero duration skips the division and uses
                    // 1.
                    fraction = fraction > 1.0f ? 1.0f : fraction;
                    // The transform is captured before clearAnimation, since clearing drops the
                    // animation's transform; removeAnimation then applies it as view properties.
                    FinalState state = ((PathAnimation2)animation).computeTransform(fraction);
                    finalStates.put(view, state);
                    view.clearAnimation();
                    self.removeAnimation(view);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // AnimationSet(false) lets the child keep its own interpolator.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(animation);
            FinalState state = new FinalState();
            state.animation = animation;
            // Stored so cancelAnimation can reach the running animation; onAnimationEnd
            // replaces it with the final transform.
            finalStates.put(view, state);
            view.startAnimation(animationSet);
        }

        // Null is returned because the motion runs as a view Animation and not as a
        // ViewPropertyAnimator.
        return null;
    }

    @Override
    public void setEndState(View view, int percent) {
        // Alpha is 1 when the 0x80000000 bit is set and 0 otherwise, before the superclass applies
        // the rest of the end state.
        boolean enter = (getFlags() & 0x80000000) != 0;
        view.setAlpha(enter ? 1.0f : 0.0f);
        super.setEndState(view, percent);
    }

    @Override
    void cancelAnimation(ShapeFrameView v, boolean reset, boolean flush){
        super.cancelAnimation(v, reset, flush);
        v.clearAnimation();

        if (finalStates.containsKey(v)) {
            FinalState state = finalStates.get(v);

            // The stored animation is cancelled only when the entry still refers to one.
            if (state.animation != null){
                state.animation.cancel();
            }
        }
    }

    @Override
    public void removeAnimation(View v) {
        FinalState state = finalStates.get(v);

        if (state != null) {
            // The captured x and y are offsets from the view's layout position, so they are added
            // to getLeft and getTop.
            v.setX(v.getLeft() + state.x);
            v.setY(v.getTop() + state.y);
            v.setScaleX(state.scale);
            v.setAlpha(state.alpha);
            v.setRotation(state.rotation);

            finalStates.remove(v);
        }

        // Both paths switch to a hardware layer; with the reverse bit the view is then hidden,
        // otherwise it stays visible.
        v.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        int flags = getFlags();
        boolean enter = (flags & 0x80000000) != 0;

        v.setVisibility(enter ? View.INVISIBLE : View.VISIBLE);

        super.removeAnimation(v);
    }
}
