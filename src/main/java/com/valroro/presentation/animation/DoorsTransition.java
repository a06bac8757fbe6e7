package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Doors: the outgoing slide opens as two halves that swing about their outer edges to the sides,
 * while the incoming slide comes forward from behind them.
 */
public class DoorsTransition extends TextureTransition {
    private ImageView leftHalf;
    private ImageView rightHalf;
    private ImageView overlay;

    @Override
    public int getFlagMask() {
        // Flag 0x20 opens the halves to the left and right, otherwise up and down, as in
        // SplitZoomTransition.
        return 48;
    }

    @Override
    public void start() {
        FrameLayout parent = (FrameLayout) textureView.getParent();
        frame = slideView.getFrame();
        slideView.setVisibility(View.INVISIBLE);

        boolean horizontal = (getFlags() & 0x20) != 0;
        int width = (int) frame.width();
        int height = (int) frame.height();
        int halfWidth = horizontal ? width / 2 : width;
        int halfHeight = horizontal ? height : height / 2;
        float x = (int) frame.left;
        float y = (int) frame.top;

        overlay = addImage(parent, toBitmap, x, y, width, height);
        // Crops in bitmap pixels, so fromBitmap must be at least as large as the frame.
        leftHalf = addImage(parent, Bitmap.createBitmap(fromBitmap, 0, 0, halfWidth, halfHeight), x, y, halfWidth, halfHeight);
        rightHalf = addImage(parent, Bitmap.createBitmap(fromBitmap, width - halfWidth, height - halfHeight, halfWidth, halfHeight),
                x + width - halfWidth, y + height - halfHeight, halfWidth, halfHeight);

        // Each half turns about its outer edge until it stands edge-on, fading as it goes.
        String rotation = horizontal ? "rotationY" : "rotationX";
        leftHalf.setPivotX(horizontal ? 0 : halfWidth / 2f);
        leftHalf.setPivotY(horizontal ? halfHeight / 2f : 0);
        rightHalf.setPivotX(horizontal ? halfWidth : halfWidth / 2f);
        rightHalf.setPivotY(horizontal ? halfHeight / 2f : halfHeight);
        ObjectAnimator leftAnim = ObjectAnimator.ofPropertyValuesHolder(leftHalf,
                PropertyValuesHolder.ofFloat(rotation, 0, horizontal ? 90 : -90),
                PropertyValuesHolder.ofFloat("alpha", 1, 0));
        ObjectAnimator rightAnim = ObjectAnimator.ofPropertyValuesHolder(rightHalf,
                PropertyValuesHolder.ofFloat(rotation, 0, horizontal ? -90 : 90),
                PropertyValuesHolder.ofFloat("alpha", 1, 0));
        ObjectAnimator overlayAnim = ObjectAnimator.ofPropertyValuesHolder(overlay,
                PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1),
                PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1));

        AnimatorSet set = new AnimatorSet();
        set.playTogether(leftAnim, rightAnim, overlayAnim);
        set.setDuration((long) getDuration());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onFinished(DoorsTransition.this, true);
            }
        });
        set.start();
    }

    @Override
    public void onFinished(ViewAnimation animation, boolean complete) {
        slideView.setVisibility(View.VISIBLE);
        listener.onFinished(animation, complete);
    }

    @Override
    public void stop() {
        FrameLayout parent = (FrameLayout) textureView.getParent();
        parent.removeView(leftHalf);
        parent.removeView(rightHalf);
        parent.removeView(overlay);
        super.stop();
    }
}
