package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Fly Through: the view zooms through the outgoing slide, which grows past the viewer and fades,
 * and the incoming slide then comes up from the distance (out reverses the depths). The secondary
 * option lets the incoming slide bounce as it lands.
 */
public class FlyThroughTransition extends TextureTransition {
    private ImageView fadeOutView;
    private ImageView fadeInView;

    @Override
    public int getFlagMask() {
        // 0x80 is out, 0x100 the bounce.
        return 0x180;
    }

    @Override
    public void start() {
        FrameLayout parent = (FrameLayout) textureView.getParent();
        frame = slideView.getFrame();
        slideView.setVisibility(View.INVISIBLE);

        int width = (int) frame.width();
        int height = (int) frame.height();
        fadeInView = addImage(parent, toBitmap, (int) frame.left, (int) frame.top, width, height);
        fadeInView.setAlpha(0.0f);
        fadeOutView = addImage(parent, fromBitmap, (int) frame.left, (int) frame.top, width, height);

        boolean out = (getFlags() & 0x80) != 0;
        boolean bounce = (getFlags() & 0x100) != 0;
        // In flies forward: the old slide grows to 3 times its size, the new one comes from 0.2.
        // Out backs away, the other way round.
        float outScale = out ? 0.2f : 3.0f;
        float inScale = out ? 3.0f : 0.2f;

        // The old slide leaves in the first 40%, the new one arrives over the last 60%.
        ObjectAnimator leave = ObjectAnimator.ofPropertyValuesHolder(fadeOutView,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, outScale),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, outScale),
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
        leave.setDuration((long) (0.4f * getDuration()));
        ObjectAnimator arrive = ObjectAnimator.ofPropertyValuesHolder(fadeInView,
                PropertyValuesHolder.ofFloat("scaleX", inScale, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", inScale, 1.0f),
                PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f));
        arrive.setDuration((long) (0.6f * getDuration()));
        arrive.setInterpolator(bounce ? new OvershootInterpolator() : new DecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(leave, arrive);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onFinished(FlyThroughTransition.this, true);
            }
        });
        set.start();
    }

    @Override
    public void onFinished(ViewAnimation animation, boolean finished) {
        slideView.setVisibility(View.VISIBLE);
        listener.onFinished(animation, finished);
    }

    @Override
    public void stop() {
        FrameLayout parent = (FrameLayout) textureView.getParent();
        parent.removeView(fadeOutView);
        parent.removeView(fadeInView);
        super.stop();
    }
}
