package com.valroro.presentation.animation;

import android.view.animation.Animation;

/** A shape's offset along its motion path, and the animation moving it while it runs. */
public class PathState {
    public float x;
    public float y;
    public Animation animation;
}
