/*
 * A view Animation that moves a MaskedImageView's mask offset in a straight line from (startX,
 * startY) to (endX, endY), setting it on each frame instead of transforming the view.
 */
package com.valroro.presentation.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.valroro.utils.MaskedImageView;

public class MaskOffsetAnimation extends Animation {
    private MaskedImageView maskView;

    private float startX;
    private float startY;
    private float endX;
    private float endY;

    private float width;
    private float height;

    /**
     * Argument order is both x values first, then both y values.
     */
    public MaskOffsetAnimation(MaskedImageView maskView, float startX, float endX, float startY, float endY) {
        super();

        this.maskView = maskView;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Offsets are truncated to ints; a start of 600 and an end of 0 give 450 at interpolated
        // time 0.25.
        int x = (int)(startX + (endX - startX) * interpolatedTime);
        int y = (int)(startY + (endY - startY) * interpolatedTime);

        maskView.setMaskOffset(x, y);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        this.width = (float)width;
        this.height = (float)height;

        super.initialize(width, height, parentWidth, parentHeight);
    }
}
