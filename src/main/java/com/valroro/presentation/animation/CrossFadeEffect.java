/*
 * Cross-fades between two slide snapshots by laying two ImageViews over the slide's frame inside
 * the texture view's parent FrameLayout, while the slide itself is hidden. start() builds both
 * overlays and runs the two alpha animations either one after the other or together. The end of
 * the fade-in calls onFinished(), which shows the slide again and reports to the listener. stop()
 * removes the overlays, so it must follow start(), which creates them.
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

public class CrossFadeEffect extends TextureTransition {

    private ImageView previousImage;
    private ImageView nextImage;

    @Override
    public int getFlagMask() {
        // The same bit that start() tests in getFlags() to choose between sequential and
        // simultaneous fades.
        return 0x200;
    }

    @Override
    public int getExtraFlags() {
        return 0x800;
    }

    @Override
    public void start() {
        final CrossFadeEffect effect = this;
        // The overlays join the texture view's parent so they share its layout; the cast requires
        // that parent to be a FrameLayout.
        FrameLayout view = (FrameLayout) textureView.getParent();
        frame = slideView.getFrame();
        slideView.setVisibility(View.INVISIBLE);
        int x = (int) frame.left;
        int y = (int) frame.top;
        int w = (int) frame.right;
        int h = (int) frame.bottom;

        // Both overlays share one size taken from the frame, truncated to whole pixels; setX and
        // setY then put each at the frame's top-left corner.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams((int) frame.width(), (int) frame.height());

        nextImage = new ImageView(slideView.getContext());
        nextImage.setLayoutParams(params);
        view.addView(nextImage);
        nextImage.setImageBitmap(toBitmap);
        nextImage.setX(x);
        nextImage.setY(y);
        nextImage.setBackgroundColor(Color.TRANSPARENT);
        nextImage.setAlpha(0.f);

        // Added after nextImage, so the FrameLayout draws it on top; fading it out uncovers the
        // incoming snapshot underneath.
        previousImage = new ImageView(slideView.getContext());
        previousImage.setLayoutParams(params);
        view.addView(previousImage);
        previousImage.setImageBitmap(fromBitmap);
        previousImage.setX(x);
        previousImage.setY(y);
        previousImage.setBackgroundColor(Color.TRANSPARENT);
        previousImage.setAlpha(1.f);

        // Example: a duration of 1000 gives 500 per fade when they run in sequence, so both modes
        // last 1000 in total.
        float duration = getDuration();
        float durationHalf = getDuration() * .5f;
        
        // With flag 0x200 both fades run one after the other, each taking half the duration
        boolean doubleForOneAnimator = (getFlags() & 0x200) != 0;
        if (doubleForOneAnimator) {
            ObjectAnimator fadeFrom = ObjectAnimator.ofFloat(previousImage, "alpha", 1.f, 0.f);
            fadeFrom.setDuration((long) durationHalf);
            ObjectAnimator fadeTo = ObjectAnimator.ofFloat(nextImage, "alpha", 0.f, 1.f);
            fadeTo.setDuration((long) durationHalf);
            // Completion is tied to the fade-in because it ends last in this order; listening on
            // the fade-out would report completion halfway through.
            fadeTo.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    effect.onFinished(effect, true);
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(fadeFrom);
            animatorSet.play(fadeTo).after(fadeFrom);

            animatorSet.start();
        } else {
            ObjectAnimator fadeFrom = ObjectAnimator.ofFloat(previousImage, "alpha", 1.f, 0.f);
            fadeFrom.setDuration((long) duration);
            ObjectAnimator fadeTo = ObjectAnimator.ofFloat(nextImage, "alpha", 0.f, 1.f);
            fadeTo.setDuration((long) duration);
            // Both fades share one duration here, so the fade-in's end is also the end of the
            // whole cross-fade.
            fadeTo.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    effect.onFinished(effect, true);
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(fadeFrom).with(fadeTo);
            animatorSet.start();
        }
    }

    @Override
    public void onFinished(ViewAnimation transitionListener, boolean completed) {
        // Undoes the hiding done in start() before the result is passed on to the listener.
        slideView.setVisibility(View.VISIBLE);
        listener.onFinished(transitionListener, completed);
    }

    @Override
    public void stop() {
        // The overlays are hidden and detached from the parent before the base class runs its own
        // stop.
        FrameLayout view = (FrameLayout) textureView.getParent();
        previousImage.setVisibility(View.INVISIBLE);
        nextImage.setVisibility(View.INVISIBLE);
        view.removeView(previousImage);
        view.removeView(nextImage);
        super.stop();
    }
}
