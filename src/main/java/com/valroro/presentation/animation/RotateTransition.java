package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Rotate: the slides are the two sides of one card turning half a turn about its centre axis,
 * vertical for left and right, horizontal for up and down. The outgoing side turns edge-on, then
 * the incoming side turns into view.
 */
public class RotateTransition extends TextureTransition {
    private ImageView frontImage;
    private ImageView backImage;

    @Override
    public int getFlagMask() {
        // The four direction bits: 1 right, 4 left, 8 up, 2 or none down.
        return 15;
    }

    @Override
    public void start() {
        FrameLayout parent = (FrameLayout) textureView.getParent();
        frame = slideView.getFrame();
        slideView.setVisibility(View.INVISIBLE);

        int width = (int) frame.width();
        int height = (int) frame.height();
        backImage = addImage(parent, toBitmap, (int) frame.left, (int) frame.top, width, height);
        backImage.setVisibility(View.INVISIBLE);
        frontImage = addImage(parent, fromBitmap, (int) frame.left, (int) frame.top, width, height);
        // A far camera keeps the turning image from swelling past the screen.
        frontImage.setCameraDistance(8 * Math.max(width, height));
        backImage.setCameraDistance(8 * Math.max(width, height));

        boolean horizontal = (getFlags() & 1) != 0 || (getFlags() & 4) != 0;
        float direction = (getFlags() & 8) != 0 || (getFlags() & 4) != 0 ? -1.0f : 1.0f;
        String rotation = horizontal ? "rotationY" : "rotationX";
        float angle = (horizontal ? 90 : -90) * direction;

        // Each side takes half the duration and shrinks a little while it stands edge-on.
        ObjectAnimator turnOut = ObjectAnimator.ofPropertyValuesHolder(frontImage,
                PropertyValuesHolder.ofFloat(rotation, 0, angle),
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.8f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.8f));
        turnOut.setDuration((long) (getDuration() / 2));
        turnOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                frontImage.setVisibility(View.INVISIBLE);
                backImage.setVisibility(View.VISIBLE);
            }
        });
        ObjectAnimator turnIn = ObjectAnimator.ofPropertyValuesHolder(backImage,
                PropertyValuesHolder.ofFloat(rotation, -angle, 0),
                PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.0f));
        turnIn.setDuration((long) (getDuration() / 2));

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(turnOut, turnIn);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onFinished(RotateTransition.this, true);
            }
        });
        set.start();
    }

    @Override
    public void onFinished(ViewAnimation animation, boolean normal) {
        slideView.setVisibility(View.VISIBLE);
        listener.onFinished(animation, normal);
    }

    @Override
    public void stop() {
        FrameLayout parent = (FrameLayout) textureView.getParent();
        parent.removeView(frontImage);
        parent.removeView(backImage);
        super.stop();
    }
}
