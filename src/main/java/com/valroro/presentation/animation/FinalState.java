package com.valroro.presentation.animation;

import android.view.animation.Animation;

/**
 * The transform a PathAnimation2 leaves a shape in (offset, scale, alpha, rotation), and the
 * animation producing it while it runs.
 */
public class FinalState {
    public float x;
    public float y;
    public float scale;
    public float alpha;
    public float rotation;
    public Animation animation;
}
