package com.valroro.presentation.animation;

/**
 * Base of the slide transitions: the listener told when one ends, the requested flags (limited
 * by getFlagMask, plus the effect's own getExtraFlags), duration and delay in ms scaled by the
 * play speed.
 */
public class Transition {
    protected AnimationListener listener;
    protected int requestedFlags;
    protected float duration;
    protected float delay;
    protected float scale = 1.0f;

    void init(AnimationListener listener, int flags, float duration, float delay, float scale) {
        this.listener = listener;
        this.requestedFlags = flags;
        this.duration = duration;
        this.delay = delay;
        this.scale = scale;
    }

    public int getFlagMask() {
        return 0xffffffff;
    }

    public int getExtraFlags() {
        return 0;
    }

    public int getFlags() {
        return (requestedFlags & getFlagMask()) | getExtraFlags();
    }

    public float getDuration() {
        return scale > 0 ? duration / scale : duration;
    }

    public float getDelay() {
        return scale > 0 ? delay / scale : delay;
    }

    /** Subclasses start their animators after this. */
    public void start() {
    }

    /** Subclasses drop their animators and views before this. */
    public void stop() {
    }
}
