package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.valroro.notes.ShapeFrameView;
import com.valroro.o2.formula.PathBuilder;
import com.valroro.o2.formula.PresentationTypes;
import com.valroro.presentation.PresentationView;

import java.util.ArrayList;

/**
 * Base of the shape animation effects. start() runs applyToView on every shape; subclasses set
 * the start state there and shape the ViewPropertyAnimator in animateView. When a shape's
 * animator ends, removeAnimation leaves it as the effect ends it and the shape counts as done.
 */
public class EffectAnimation extends SequencedTransition {
    public PresentationView view;
    protected float startTime;
    protected float delay;
    protected float speed = 1.0f;
    protected float amount;
    protected boolean repeating;
    protected int repeatCount;
    protected int repeatDelay;
    protected PathBuilder motionPath;
    /** Set when the effect is to show its end state at once, with no animation. */
    boolean immediate;

    public void setup(ArrayList<ShapeFrameView> users, ArrayList<ShapeFrameView> partners, AnimationListener host,
                      int flags, float startTime, float delay, float speed, PresentationTypes.AnimationStartType trigger,
                      float amount, boolean repeating, int repeatCount, int repeatDelay, PathBuilder motionPath) {
        if (users != null)
            this.users = users;
        this.partners = partners;
        this.host = host;
        this.requestedFlags = flags;
        this.startTime = startTime;
        this.delay = delay;
        this.speed = speed;
        this.timing = trigger;
        this.amount = amount;
        this.repeating = repeating;
        this.repeatCount = repeatCount;
        this.repeatDelay = repeatDelay;
        this.motionPath = motionPath;
    }

    /** Duration in ms, scaled by the speed. */
    public float getDuration() {
        return speed > 0 ? startTime / speed : startTime;
    }

    public float getDelay() {
        return speed > 0 ? delay / speed : delay;
    }

    @Override
    public void start() {
        active = true;
        running = 0;
        for (ShapeFrameView shape : users) {
            if (shape != null)
                running++;
        }
        if (running == 0) {
            running = 1;
            viewEnded(true);
            return;
        }
        for (ShapeFrameView shape : new ArrayList<ShapeFrameView>(users)) {
            if (shape != null)
                applyToView(shape, getFlags());
        }
    }

    @Override
    public void stop() {
        active = false;
        for (ShapeFrameView shape : new ArrayList<ShapeFrameView>(users)) {
            if (shape != null)
                cancelAnimation(shape, false, true);
        }
    }

    /** Starts the animation of one shape; subclasses set the start state first. */
    public void applyToView(final View view, int effectFlags) {
        if (immediate) {
            removeAnimation(view);
            viewEnded(true);
            return;
        }
        ViewPropertyAnimator animator = animateView(view);
        animator.setListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                if (!cancelled) {
                    removeAnimation(view);
                    viewEnded(true);
                }
            }
        });
        animator.start();
    }

    /** The shape's animator with the effect's duration; subclasses add their properties. */
    protected ViewPropertyAnimator animateView(View view) {
        ViewPropertyAnimator animator = view.animate();
        animator.setDuration((long) getDuration());
        return animator;
    }

    /**
     * Puts the shape back in the state it shows before the effect runs (a fade sets alpha 1 for
     * an exit, 0 for an entrance); index is its place in the shape list.
     */
    public void setEndState(View view, int index) {
    }

    /** Leaves the shape as the effect ends it and undoes what was set only while it ran. */
    public void removeAnimation(View view) {
        view.animate().setListener(null);
    }

    /**
     * Stops the shape's animation. With jumpToStart the shape goes back to its state before the
     * effect, with finish it is left as the effect ends it and counts as done.
     */
    void cancelAnimation(ShapeFrameView view, boolean jumpToStart, boolean finish) {
        view.animate().cancel();
        if (jumpToStart)
            setEndState(view, users.indexOf(view));
        if (finish) {
            removeAnimation(view);
            viewEnded(false);
        }
    }
}
