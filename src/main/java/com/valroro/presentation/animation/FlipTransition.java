/*
 * Runs a flip between fromBitmap and toBitmap. Two ImageViews are laid over slideView's frame
 * inside the FrameLayout that holds textureView, and a FlipAnimation starts on each. slideView is
 * hidden during the run. stop shows it again and removes both images before the superclass stop.
 * Flag bits shape the flip: 4 sets flipped and also forces a horizontal turn, 1 sets horizontal, 2
 * sets the vertical slide direction and 0x80 sets reverse. The back image's animation end reports
 * completion through onFinished, which passes it on to listener.
 */
package com.valroro.presentation.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FlipTransition extends TextureTransition {

    private ImageView frontImage;
    private ImageView backImage;

    @Override
    public int getFlagMask() {
        // 15 covers bits 1, 2, 4 and 8, and start reads the first three.
        return 15;
    }

    @Override
    public int getExtraFlags() {
        return 640;
    }

    @Override
    public void onFinished(final ViewAnimation animator, final boolean slidingIn) {
        listener.onFinished(animator, slidingIn);
    }

    @Override
    public void start() {
        // textureView's parent must be a FrameLayout, or this cast throws. The overlays are placed
        // in that parent's coordinates.
        FrameLayout parent = (FrameLayout) textureView.getParent();
        frame = slideView.getFrame();

        slideView.setVisibility(View.INVISIBLE);
        // The frame edges are truncated to ints. Only left and top place the images, while the
        // size comes from the layout params.
        int x = (int) frame.left;
        int y = (int) frame.top;
        int px = (int) frame.right;
        int py = (int) frame.bottom;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) frame.width(), (int) frame.height());
        backImage = new ImageView(slideView.getContext());
        backImage.setLayoutParams(layoutParams);
        // The back image is added first and the front image second, so the front draws on top in
        // the FrameLayout.
        parent.addView(backImage);
        backImage.setImageBitmap(toBitmap);
        backImage.setX(x);
        backImage.setY(y);
        frontImage = new ImageView(slideView.getContext());
        frontImage.setLayoutParams(layoutParams);
        parent.addView(frontImage);
        frontImage.setImageBitmap(fromBitmap);
        frontImage.setX(x);
        frontImage.setY(y);
        slideView.resetGestureState();

        boolean reverse = (getFlags() & 0x80) != 0;
        boolean flipped = (getFlags() & 4) != 0;
        boolean vertical = (getFlags() & 2) != 0;
        // Bit 4 also implies horizontal, so bit 2 only affects flips where neither bit 1 nor bit 4
        // is set.
        boolean horizontal = (getFlags() & 1) != 0 || (getFlags() & 4) != 0;
        // The display density is passed as the animation's depth argument.
        float density = parent.getContext().getResources().getDisplayMetrics().density;
        // forward false animates the incoming face, on the back image showing toBitmap. forward
        // true, below, animates the outgoing front image showing fromBitmap.
        FlipAnimation rotationAnimation1 = new FlipAnimation(false, flipped, horizontal, vertical, reverse, density);
        rotationAnimation1.setDuration((long) getDuration());
        rotationAnimation1.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only this listener reports completion. Both animations share one duration and
                // start in the same call, so they end together.
                onFinished(FlipTransition.this, true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        FlipAnimation rotationAnimation2 = new FlipAnimation(true, flipped, horizontal, vertical, reverse, density);
        rotationAnimation2.setDuration((long) getDuration());
        rotationAnimation2.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        backImage.startAnimation(rotationAnimation1);
        frontImage.startAnimation(rotationAnimation2);
    }

    @Override
    public void stop() {
        FrameLayout parent = (FrameLayout) textureView.getParent();
        // slideView is shown again before the overlays are removed.
        slideView.setVisibility(View.VISIBLE);
        parent.removeView(frontImage);
        parent.removeView(backImage);
        super.stop();
    }
}
