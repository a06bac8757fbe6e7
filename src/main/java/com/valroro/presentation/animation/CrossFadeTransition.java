/*
 * Cross-fades between two slide snapshots. start places two ImageViews over the slide's frame in
 * the texture view's parent: one shows fromBitmap fading out and the other shows toBitmap fading
 * in, and both scale as they fade. An AnimatorSet runs the fade and scale together and then two
 * short scale steps that settle the incoming view; the last step's end calls onFinished, which
 * shows the slide again and notifies the listener. stop removes the two overlays and then
 * delegates. start reads textureView, slideView, toBitmap and fromBitmap from TextureTransition
 * and assigns frame.
 */
package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CrossFadeTransition extends TextureTransition {
    /**
     * Overlays are created by start and removed by stop, so stop needs a preceding start.
     */
    private ImageView fadeOutView;
    private ImageView fadeInView;

    @Override
    public void start() {
        FrameLayout parent = (FrameLayout) textureView.getParent();
        frame = slideView.getFrame();

        // The real slide is hidden while the two image copies animate, and is shown again in
        // onFinished.
        slideView.setVisibility(View.INVISIBLE);

        int left = (int) frame.left;
        int top = (int) frame.top;
        int right = (int) frame.right;
        int bottom = (int) frame.bottom;

        // Both overlays share one LayoutParams sized to the frame, and setX/setY place them at the
        // frame's top-left corner.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) frame.width(), (int) frame.height());
        fadeInView = new ImageView(slideView.getContext());
        fadeInView.setLayoutParams(layoutParams);
        parent.addView(fadeInView);
        fadeInView.setImageBitmap(toBitmap);
        fadeInView.setX(left);
        fadeInView.setY(top);
        fadeInView.setBackgroundColor(Color.TRANSPARENT);
        fadeInView.setAlpha(0.0f);

        // Added after the fade-in view, so in the FrameLayout it draws on top of it while fading
        // out.
        fadeOutView = new ImageView(slideView.getContext());
        fadeOutView.setLayoutParams(layoutParams);
        parent.addView(fadeOutView);
        fadeOutView.setImageBitmap(fromBitmap);
        fadeOutView.setX(left);
        fadeOutView.setY(top);
        fadeOutView.setBackgroundColor(Color.TRANSPARENT);
        fadeOutView.setAlpha(1.0f);

        boolean inBouncy = (getFlags() & 0x100) != 0;
        boolean shrink = (getFlags() & 0x80) != 0;

        // The fade takes 80% of the duration and each of the two settle steps takes 10%; for 1000
        // ms that is 800 + 100 + 100.
        float inDuration = 0.8f * getDuration();
        float bounceDuration = 0.1f * getDuration();

        // Without shrink the old view grows to 1.5x while the new one grows from 0.5x, and shrink
        // swaps these; with shrink off and bouncy on, the new view goes 0.5 to 1.02, then 0.98,
        // then 1.0, while with bouncy off both settle steps stay at 1.0.
        float outFactor = shrink ? 0.5f : 1.5f;
        float inFactor = shrink ? 1.5f : 0.5f;
        float bounceInFactor = 1.0f + (shrink ? (inBouncy ? -0.02f : 0.0f) : (inBouncy ? 0.02f : 0.0f));
        float bounceOutFactor = 1.0f + (shrink ? (inBouncy ? 0.02f : 0.0f) : (inBouncy ? -0.02f : 0.0f));

        ObjectAnimator animatorA1 = ObjectAnimator.ofFloat(fadeOutView, "scaleX", 1.0f, outFactor);
        animatorA1.setDuration((long) inDuration);
        ObjectAnimator animatorA2 = ObjectAnimator.ofFloat(fadeOutView, "scaleY", 1.0f, outFactor);
        animatorA2.setDuration((long) inDuration);
        ObjectAnimator animatorA3 = ObjectAnimator.ofFloat(fadeOutView, "alpha", 1.0f, 0.0f);
        animatorA3.setDuration((long) inDuration);

        ObjectAnimator animatorB1 = ObjectAnimator.ofFloat(fadeInView, "scaleX", inFactor, bounceInFactor);
        animatorB1.setDuration((long) inDuration);
        ObjectAnimator animatorB2 = ObjectAnimator.ofFloat(fadeInView, "scaleY", inFactor, bounceInFactor);
        animatorB2.setDuration((long) inDuration);
        ObjectAnimator animatorB3 = ObjectAnimator.ofFloat(fadeInView, "alpha", 0.0f, 1.0f);
        animatorB3.setDuration((long) inDuration);

        ObjectAnimator animatorC1 = ObjectAnimator.ofFloat(fadeInView, "scaleX", bounceInFactor, bounceOutFactor);
        animatorC1.setDuration((long) bounceDuration);
        ObjectAnimator animatorC2 = ObjectAnimator.ofFloat(fadeInView, "scaleY", bounceInFactor, bounceOutFactor);
        animatorC2.setDuration((long) bounceDuration);

        ObjectAnimator animatorD1 = ObjectAnimator.ofFloat(fadeInView, "scaleX", bounceOutFactor, 1.0f);
        animatorD1.setDuration((long) bounceDuration);
        ObjectAnimator animatorD2 = ObjectAnimator.ofFloat(fadeInView, "scaleY", bounceOutFactor, 1.0f);
        animatorD2.setDuration((long) bounceDuration);

        final CrossFadeTransition self = this;

        // Only the end of the last settle step triggers onFinished.
        animatorD2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                self.onFinished(self, true);
            }

        });

        AnimatorSet animatorSet = new AnimatorSet();

        // The A and B animators start together; C starts after B3 ends, and D starts after C2
        // ends.
        animatorSet.play(animatorA1).with(animatorA2).with(animatorA3).with(animatorB1).with(animatorB2).with(animatorB3);

        animatorSet.play(animatorC1).with(animatorC2).after(animatorB3);
        animatorSet.play(animatorD1).with(animatorD2).after(animatorC2);

        animatorSet.start();
    }

    @Override
    public int getFlagMask() {
        return 192;
    }

    @Override
    public void onFinished(ViewAnimation animation, boolean finished) {
        // The real slide is shown again before the listener is told; the overlays stay in place
        // until stop.
        slideView.setVisibility(View.VISIBLE);
        listener.onFinished(animation, finished);
    }

    @Override
    public int getExtraFlags() {
        return 512;
    }

    @Override
    public void stop() {
        FrameLayout parent = (FrameLayout) textureView.getParent();

        // Overlays are hidden, then detached, and then the superclass stop runs.
        fadeOutView.setVisibility(View.INVISIBLE);
        fadeInView.setVisibility(View.INVISIBLE);

        parent.removeView(fadeOutView);
        parent.removeView(fadeInView);

        super.stop();
    }
}
