/*
 * Lays two ImageViews over the slide's frame, the incoming bitmap under the outgoing one, and
 * hides the real slide view. The two images then move together over getDuration. The flag bits
 * pick the axis and the side: the front image slides off, turns and shrinks while fading, and the
 * back image comes in from the opposite offset to rest. When the set ends, onFinished shows the
 * slide view again and passes the result to the listener. The images stay in the parent until stop
 * removes them.
 */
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
 * Orbit: the slides circle an axis behind the screen. The outgoing slide swings away to one side,
 * turning and receding, while the incoming one swings in from the other side to the front.
 */
public class OrbitTransition extends TextureTransition {
    /**
     * Shows fromBitmap and is added last, so it draws over backImage.
     */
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
        // The frame's left and top are cut to whole pixels before becoming float start positions.
        float x = (int) frame.left;
        float y = (int) frame.top;
        backImage = addImage(parent, toBitmap, x, y, width, height);
        frontImage = addImage(parent, fromBitmap, x, y, width, height);
        // A camera eight times the larger side away keeps the perspective of the turn mild.
        frontImage.setCameraDistance(8 * Math.max(width, height));
        backImage.setCameraDistance(8 * Math.max(width, height));

        // For example, with flags 1 and a width of 1000: horizontal, direction 1 and offset 500.
        // The front image goes from x to x+500 turning rotationY 0 to 60, and the back one comes
        // from x-500 turning -60 to 0.
        boolean horizontal = (getFlags() & 1) != 0 || (getFlags() & 4) != 0;
        float direction = (getFlags() & 8) != 0 || (getFlags() & 4) != 0 ? -1.0f : 1.0f;
        String rotation = horizontal ? "rotationY" : "rotationX";
        String position = horizontal ? "X" : "Y";
        float start = horizontal ? x : y;
        // Half a frame sideways and 60 degrees round the orbit, at 60% of the size.
        float offset = (horizontal ? width : height) * direction / 2;
        float angle = (horizontal ? 60 : -60) * direction;

        ObjectAnimator away = ObjectAnimator.ofPropertyValuesHolder(frontImage,
                PropertyValuesHolder.ofFloat(position, start, start + offset),
                PropertyValuesHolder.ofFloat(rotation, 0, angle),
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.6f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.6f),
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
        // Has no alpha holder, so it stays opaque beneath the fading front image.
        ObjectAnimator round = ObjectAnimator.ofPropertyValuesHolder(backImage,
                PropertyValuesHolder.ofFloat(position, start - offset, start),
                PropertyValuesHolder.ofFloat(rotation, -angle, 0),
                PropertyValuesHolder.ofFloat("scaleX", 0.6f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.6f, 1.0f));

        AnimatorSet set = new AnimatorSet();
        set.playTogether(away, round);
        // The set's duration applies to both child animators.
        set.setDuration((long) getDuration());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onFinished(OrbitTransition.this, true);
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
