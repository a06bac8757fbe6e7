/*
 * Slides a view vertically right across its parent, from just beyond one edge to just beyond the
 * other, using the ViewPropertyAnimator the superclass returns. The top flag bit picks the
 * direction. With reverse the view moves from above the top to below the bottom; without it the
 * view moves from below the bottom to above the top. The animator is kept per view so
 * cancelAnimation can cancel it. removeAnimation sets the final visibility from the same bit
 * before the superclass cleanup and then drops the entry.
 */
package com.valroro.presentation.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.iphone.ScreenSize;
import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

public class SlideTransition3 extends EffectAnimation {

    private class SlideHolder {
        public ViewPropertyAnimator animator;
    }

    private HashMap<View, SlideHolder> holdersByView = new HashMap<View, SlideHolder>();

    @Override
    public int getFlagMask() {
        // This value is 0xC0000000, the top two bits. The top bit is read as reverse in
        // animateView and removeAnimation.
        return -1073741824;
    }

    @Override
    protected ViewPropertyAnimator animateView(View view) {
        boolean reverse = (getFlags() & 0x80000000) != 0;
        View parent = (View) view.getParent();

        // With no parent, the view's own size is used as the travel area.
        if (parent == null) {
            parent = view;
        }

        // Only the height of this size is read below.
        ScreenSize screenSize = new ScreenSize(parent.getWidth(), parent.getHeight());
        float fromY = 0;
        float toY = 0;

        // Take a 1920-high parent and a 200-high view. Reverse moves from -200 to 2120, and the
        // other direction from 2120 to -200, so both travel 2320.
        if (reverse) {
            fromY = -view.getHeight();
            toY = screenSize.height + view.getHeight();
        } else {
            fromY = view.getHeight() + screenSize.height;
            toY = -view.getHeight();
        }

        // The start position is set before the superclass builds the animator, so the view starts
        // off screen.
        view.setY(fromY);
        ViewPropertyAnimator animator = super.animateView(view);
        // The code relies on the superclass returning an animator, because it calls setStartDelay
        // on the result directly.
        animator.setStartDelay((long) this.getDelay());
        // y() animates to an absolute Y, not an offset from the start.
        animator.y(toY);

        // Save animator, so that we can cancel it later if we need to.
        SlideHolder holder = new SlideHolder();
        holder.animator = animator;
        holdersByView.put(view, holder);
        return animator;
    }

    @Override
    public void setEndState(View view, int flags) {
        super.setEndState(view, flags);
    }

    @Override
    void cancelAnimation(ShapeFrameView view, boolean jumpToStart, boolean finishAnimation) {
        super.cancelAnimation(view, jumpToStart, finishAnimation);
        view.clearAnimation();

        // Cancel the stored animator.
        if (holdersByView.containsKey(view)) {
            SlideHolder holder = holdersByView.get(view);

            if (holder.animator != null) {
                holder.animator.cancel();
            }
        }
    }

    @Override
    public void removeAnimation(View view) {
        boolean reverse = (getFlags() & 0x80000000) != 0;
        // A reverse run leaves the view invisible, and a forward run leaves it visible.
        view.setVisibility(reverse ? View.INVISIBLE : View.VISIBLE);
        super.removeAnimation(view);

        if (holdersByView.containsKey(view)) {
            holdersByView.remove(view);
        }
    }
}
