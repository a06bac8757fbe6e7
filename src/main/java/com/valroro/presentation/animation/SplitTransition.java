/*
 * Split transition between two slide images. start hides the slide view and lays two ImageViews
 * over its frame: the back one shows toBitmap and the front one, drawn on top, shows fromBitmap.
 * The front image moves one frame width or height away while the back image follows in from the
 * opposite side, in three phases: a main move and two short bounce steps. When the back image's
 * last step ends, onFinished shows the slide view and notifies the listener. stop removes both
 * images and then defers to the base class.
 */
package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SplitTransition extends TextureTransition {
    private ImageView frontImage;
    private ImageView backImage;

    @Override
    public void start() {
        FrameLayout parent = (FrameLayout)textureView.getParent();
        frame = slideView.getFrame();
        slideView.setVisibility(View.INVISIBLE);

        int frameX = (int)frame.left;
        int frameY = (int)frame.top;
        int frameRight = (int)frame.right;
        int frameBottom = (int)frame.bottom;

        // Create the "next" view
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)frame.width(), (int)frame.height());
        backImage = new ImageView(slideView.getContext());
        backImage.setLayoutParams(params);
        // The back image is added first, so the front image, added after it, draws on top.
        parent.addView(backImage);

        backImage.setImageBitmap(toBitmap);
        backImage.setX(frameX);
        backImage.setY(frameY);

        frontImage = new ImageView(slideView.getContext());
        frontImage.setLayoutParams(params);
        parent.addView(frontImage);

        frontImage.setImageBitmap(fromBitmap);
        frontImage.setX(frameX);
        frontImage.setY(frameY);

        boolean bounce = (getFlags() & 0x100) != 0;
        // The split is horizontal only when bit 1 or bit 4 is set, otherwise vertical. Bits 4 and
        // 8 make the direction negative.
        boolean isVertical = (getFlags() & 1) == 0 && (getFlags() & 4) == 0;
        // The phases add up to the full duration, 0.8 plus 0.1 plus 0.1: for 1000 ms that is 800,
        // 100 and 100 ms.
        float animDuration = 0.8f * getDuration();
        float bounceDuration = 0.1f * getDuration();
        float direction = (getFlags() & 8) != 0 || (getFlags() & 4) != 0 ? -1.0f : 1.0f;
        float offset = isVertical ? frame.height() : frame.width();
        float deltaX = isVertical ? 0 : offset * direction;
        float deltaY = isVertical ? offset * direction : 0;

        float rubberFactor = bounce ? 0.05f : 0.0f;
        // With bounce on, the move overshoots by half a rubber step and swings back. For width
        // 400, direction 1 and frameX 0, X goes 0 to 410, then 390, then 400. Without bounce, all
        // three points equal frameX + deltaX.
        float midX1 = frameX + (deltaX) + (deltaX * rubberFactor) / 2;
        float midY1 = frameY + (deltaY) + (deltaY * rubberFactor) / 2;
        float midX2 = midX1 - deltaX * rubberFactor;
        float midY2 = midY1 - deltaY * rubberFactor;
        float midX3 = midX2 + (deltaX * rubberFactor) / 2;
        float midY3 = midY2 + (deltaY * rubberFactor) / 2;

        // The -deltaX and +deltaX cancel, so the back image's path ends at frameX. With the same
        // numbers it goes from -400 to 10, then -10, then 0.
        float midX1b = frameX - (deltaX) + (deltaX) + (deltaX * rubberFactor) / 2;
        float midY1b = frameY - (deltaY) + (deltaY) + (deltaY * rubberFactor) / 2;
        float midX2b = midX1b - deltaX * rubberFactor;
        float midY2b = midY1b - deltaY * rubberFactor;
        float midX3b = midX2b + (deltaX * rubberFactor) / 2;
        float midY3b = midY2b + (deltaY * rubberFactor) / 2;

        ObjectAnimator anim1x = ObjectAnimator.ofFloat(frontImage, "X", frameX, midX1);
        anim1x.setDuration((long)animDuration);

        ObjectAnimator anim1y = ObjectAnimator.ofFloat(frontImage, "Y", frameY, midY1);
        anim1y.setDuration((long)animDuration);

        ObjectAnimator anim2x = ObjectAnimator.ofFloat(frontImage, "X", midX1, midX2);
        anim2x.setDuration((long)bounceDuration);

        ObjectAnimator anim2y = ObjectAnimator.ofFloat(frontImage, "Y", midY1, midY2);
        anim2y.setDuration((long)bounceDuration);

        ObjectAnimator anim3x = ObjectAnimator.ofFloat(frontImage, "X", midX2, midX3);
        anim3x.setDuration((long)bounceDuration);

        ObjectAnimator anim3y = ObjectAnimator.ofFloat(frontImage, "Y", midY2, midY3);
        anim3y.setDuration((long)bounceDuration);
        anim3y.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hide the image once it moved off-screen
                frontImage.setVisibility(View.INVISIBLE);
            }
        });

        ObjectAnimator anim4x = ObjectAnimator.ofFloat(backImage, "X", frameX - (deltaX), midX1b);
        anim4x.setDuration((long)animDuration);

        ObjectAnimator anim4y = ObjectAnimator.ofFloat(backImage, "Y", frameY - (deltaY), midY1b);
        anim4y.setDuration((long)animDuration);

        ObjectAnimator anim5x = ObjectAnimator.ofFloat(backImage, "X", midX1b, midX2b);
        anim5x.setDuration((long)bounceDuration);

        ObjectAnimator anim5y = ObjectAnimator.ofFloat(backImage, "Y", midY1b, midY2b);
        anim5y.setDuration((long)bounceDuration);

        ObjectAnimator anim6x = ObjectAnimator.ofFloat(backImage, "X", midX2b, midX3b);
        anim6x.setDuration((long)bounceDuration);

        ObjectAnimator anim6y = ObjectAnimator.ofFloat(backImage, "Y", midY2b, midY3b);
        anim6y.setDuration((long)bounceDuration);

        final SplitTransition self = this;
        anim6y.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Finish the transition once the animation completes
                self.onFinished(self, true);
            }
        });

        AnimatorSet set = new AnimatorSet();
        // Phase one plays both main moves together. Phases two and three are chained after the
        // back image's Y animator of the previous phase, which has the same duration as the rest
        // of its phase.
        set.play(anim1x).with(anim1y).with(anim4x).with(anim4y);
        set.play(anim2x).with(anim2y).with(anim5x).with(anim5y).after(anim4y);
        set.play(anim3x).with(anim3y).with(anim6x).with(anim6y).after(anim5y);

        set.start();
    }

    @Override
    public int getFlagMask() {
        return 15;
    }

    @Override
    public void onFinished(ViewAnimation animation, boolean normal) {
        // Restores the slide view hidden in start. The two images stay in place until stop removes
        // them.
        slideView.setVisibility(View.VISIBLE);
        listener.onFinished(animation, normal);
    }

    @Override
    public int getExtraFlags() {
        // 256 is the same 0x100 bit that start reads as the bounce flag.
        return 256;
    }

    @Override
    public void stop() {
        // Reads frontImage and backImage, which only start assigns, so start must run first. Both
        // images are hidden and removed before the base stop.
        FrameLayout parent = (FrameLayout)textureView.getParent();
        frontImage.setVisibility(View.INVISIBLE);
        backImage.setVisibility(View.INVISIBLE);
        parent.removeView(frontImage);
        parent.removeView(backImage);

        super.stop();
    }
}
