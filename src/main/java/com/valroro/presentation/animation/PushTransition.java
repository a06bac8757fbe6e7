package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Push: the incoming slide enters edge to edge with the outgoing one and pushes it out of the
 * frame in the transition's direction, in one eased move without the overshoot of SplitTransition.
 */
public class PushTransition extends TextureTransition {
    private ImageView frontImage;
    private ImageView backImage;

    @Override
    public int getFlagMask() {
        // The four direction bits, read as in SplitTransition.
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
        frontImage = addImage(parent, fromBitmap, (int) frame.left, (int) frame.top, width, height);

        // Bit 1 moves right, 4 left, 8 up, and 2 or no bit down.
        boolean isVertical = (getFlags() & 1) == 0 && (getFlags() & 4) == 0;
        float direction = (getFlags() & 8) != 0 || (getFlags() & 4) != 0 ? -1.0f : 1.0f;
        float deltaX = isVertical ? 0 : width * direction;
        float deltaY = isVertical ? height * direction : 0;

        // The incoming image starts one frame length behind the outgoing one and both move by the
        // same amount, so their edges stay joined.
        ObjectAnimator out = ObjectAnimator.ofPropertyValuesHolder(frontImage,
                PropertyValuesHolder.ofFloat("X", (int) frame.left, (int) frame.left + deltaX),
                PropertyValuesHolder.ofFloat("Y", (int) frame.top, (int) frame.top + deltaY));
        out.setDuration((long) getDuration());
        ObjectAnimator in = ObjectAnimator.ofPropertyValuesHolder(backImage,
                PropertyValuesHolder.ofFloat("X", (int) frame.left - deltaX, (int) frame.left),
                PropertyValuesHolder.ofFloat("Y", (int) frame.top - deltaY, (int) frame.top));
        in.setDuration((long) getDuration());
        in.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                frontImage.setVisibility(View.INVISIBLE);
                onFinished(PushTransition.this, true);
            }
        });
        out.start();
        in.start();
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
