package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Split: the incoming slide opens from the centre line outwards (out), or closes in from both
 * edges towards it over the outgoing slide (in).
 */
public class SplitGradientTransition extends TextureTransition {
    private ImageView bottomImage;
    private ImageView topImage;

    @Override
    public int getFlagMask() {
        // 0x20 splits along a vertical line (opening to the sides), otherwise a horizontal one;
        // 0x40 is in.
        return 0x60;
    }

    @Override
    public void start() {
        FrameLayout parent = (FrameLayout) textureView.getParent();
        frame = slideView.getFrame();
        slideView.setVisibility(View.INVISIBLE);

        final boolean vertical = (getFlags() & 0x20) != 0;
        final boolean in = (getFlags() & 0x40) != 0;
        final int width = (int) frame.width();
        final int height = (int) frame.height();
        // Out shows the incoming image through a growing centre band; in hides the outgoing one
        // behind a shrinking band.
        bottomImage = addImage(parent, in ? toBitmap : fromBitmap, (int) frame.left, (int) frame.top, width, height);
        topImage = addImage(parent, in ? fromBitmap : toBitmap, (int) frame.left, (int) frame.top, width, height);
        topImage.setClipBounds(in ? new Rect(0, 0, width, height) : new Rect(0, 0, 0, 0));

        ValueAnimator animator = ValueAnimator.ofFloat(in ? 1 : 0, in ? 0 : 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float open = (Float) valueAnimator.getAnimatedValue();
                int halfX = (int) (open * width / 2);
                int halfY = (int) (open * height / 2);
                topImage.setClipBounds(vertical
                        ? new Rect(width / 2 - halfX, 0, width / 2 + halfX, height)
                        : new Rect(0, height / 2 - halfY, width, height / 2 + halfY));
            }
        });
        animator.setDuration((long) getDuration());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onFinished(SplitGradientTransition.this, true);
            }
        });
        animator.start();
    }

    @Override
    public void onFinished(ViewAnimation animation, boolean complete) {
        slideView.setVisibility(View.VISIBLE);
        listener.onFinished(animation, complete);
    }

    @Override
    public void stop() {
        FrameLayout parent = (FrameLayout) textureView.getParent();
        parent.removeView(topImage);
        parent.removeView(bottomImage);
        super.stop();
    }
}
