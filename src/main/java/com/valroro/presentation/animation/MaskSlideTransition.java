/*
 * Switches between two slide snapshots by placing the new one (toBitmap) in a plain ImageView at
 * the slide's frame and the old one (fromBitmap) above it in a MaskedImageView. ObjectAnimators on
 * the mask view's maskX and maskY properties then slide a gradient mask across the old image. When
 * the y animator ends, onFinished removes and releases the mask view, recycles the mask bitmap and
 * notifies the listener; stop later removes the underlying ImageView. Flag bits 1, 2, 4 and 8 set
 * the direction.
 */
package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valroro.iphone.FloatPoint;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.utils.BitmapUtils;
import com.valroro.utils.MaskedImageView;

public class MaskSlideTransition extends TextureTransition {
    /**
     * Lower overlay showing the incoming slide; it stays until stop.
     */
    private ImageView imageView;
    /**
     * Upper overlay showing the outgoing slide; onFinished removes it.
     */
    private MaskedImageView maskView;
    private FrameLayout parent;
    /**
     * Passed back to obtainBitmap on the next start and recycled in onFinished.
     */
    private Bitmap maskBitmap;

    @Override
    public void start() {
        parent = (FrameLayout) textureView.getParent();
        frame = slideView.getFrame();

        int left = (int) frame.left;
        int top = (int) frame.top;
        int right = (int) frame.right;
        int bottom = (int) frame.bottom;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) frame.width(), (int) frame.height());
        imageView = new ImageView(slideView.getContext());
        imageView.setLayoutParams(layoutParams);
        parent.addView(imageView);
        imageView.setImageBitmap(toBitmap);
        imageView.setX(left);
        imageView.setY(top);

        // Bits 1, 2, 4 and 8 are read as left, up, right and down; the horizontal branch applies
        // only when neither vertical bit is set.
        boolean up = (getFlags() & 2) != 0;
        boolean down = (getFlags() & 8) != 0;
        boolean left1 = (getFlags() & 1) != 0;
        boolean right1 = (getFlags() & 4) != 0;
        boolean horizontalPan = left1 || right1;
        boolean verticalPan = down || up;

        // Mask gradient runs from transparent to opaque over a tenth of the size
        float startLeft = horizontalPan && !verticalPan ? left1 ? 0 : 1 : 0.0f;
        // Example: a left slide on a 600-wide frame spans x 0 to 60, and a right slide spans 600
        // to 540.
        float startRight = horizontalPan && !verticalPan ? left1 ? 0.1f : 1.0f - 0.1f : 0.0f;
        float startTop = horizontalPan && !verticalPan ? 0.0f : up ? 1 : 0;
        float startBottom = horizontalPan && !verticalPan ? 0.0f : up ? 1.0f - 0.1f : 0.1f;

        int width = (int) frame.width();
        int height = (int) frame.height();

        float startGradientX0 = startLeft * width;
        float startGradientX1 = startRight * width;
        float startGradientY0 = startTop * height;
        float startGradientY1 = startBottom * height;

        // A right slide on a 600-wide frame moves x from 600 to 0 and any other horizontal slide
        // moves it from 0 to 600; vertically, down moves y from the height to 0, and otherwise y
        // moves from 0 to the height, which includes the case with no bits set.
        float startX0 = horizontalPan && !verticalPan ? right1 ? width : 0 : 0.0f;
        float startX1 = horizontalPan && !verticalPan ? right1 ? 0 : width : 0.0f;
        float startY0 = horizontalPan && !verticalPan ? 0.0f : down ? height : 0;
        float startY1 = horizontalPan && !verticalPan ? 0.0f : down ? 0 : height;

        FloatPoint x1 = new FloatPoint(startX0, startY0);
        FloatPoint x2 = new FloatPoint(startX1, startY1);

        Paint paint = GraphicsUtils.getBitmapPaint();
        maskBitmap = BitmapUtils.obtainBitmap(maskBitmap, width, height);

        LinearGradient linearGradient = new LinearGradient(startGradientX0, startGradientY0,
                startGradientX1, startGradientY1,
                new int[]{0, 0xffffffff}, null,
                Shader.TileMode.CLAMP);
        Canvas canvas = new Canvas(maskBitmap);
        paint.setShader(linearGradient);
        canvas.drawRect(0.0f, 0.0f, width, height, paint);

        maskView = new MaskedImageView(slideView.getContext());
        maskView.setBackgroundColor(Color.TRANSPARENT);

        // Example: for a right slide both conditions hold on x (600 to 0), so panX is true, and
        // panY is false because both y values are 0.
        boolean panY = ((!up && !horizontalPan) || (horizontalPan && !left1)) && (x1.y != 0.0f || x2.y != 0.0f);
        boolean panX = ((!up && !horizontalPan) || (horizontalPan && !left1)) && (x1.x != 0.0f || x2.x != 0.0f);
        maskView.setMaskConfig(maskBitmap, (int) x1.x, (int) x1.y,
                width, height, panX, panY, null);
        // The mask view reuses the ImageView's LayoutParams and is added after it, so it draws on
        // top.
        maskView.setLayoutParams(layoutParams);
        parent.addView(maskView);
        maskView.setImageBitmap(fromBitmap);
        maskView.setX(left);
        maskView.setY(top);

        // ObjectAnimator drives the mask view's maskX and maskY properties, each over the full
        // duration.
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofInt(maskView, "maskX", (int) x1.x, (int) x2.x);
        objectAnimatorX.setDuration((long) getDuration());
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofInt(maskView, "maskY", (int) x1.y, (int) x2.y);
        objectAnimatorY.setDuration((long) getDuration());

        final MaskSlideTransition self = this;

        // Only the y animator has the listener; both animators share one duration and start
        // together.
        objectAnimatorY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                self.onFinished(self, true);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.play(objectAnimatorX).with(objectAnimatorY);

        animatorSet.start();
    }

    @Override
    public int getFlagMask() {
        return 15;
    }

    @Override
    public void onFinished(ViewAnimation animation, boolean finished) {
        // Relies on the parent field set in start, so it must come after start.
        parent.removeView(maskView);
        maskView.release();
        maskView = null;
        BitmapUtils.recycle(maskBitmap);
        listener.onFinished(animation, finished);
    }

    @Override
    public int getExtraFlags() {
        return 0;
    }

    @Override
    public void stop() {
        // Only the lower ImageView is left to remove here; the mask view was already removed in
        // onFinished.
        FrameLayout parent = (FrameLayout) textureView.getParent();

        parent.removeView(imageView);
        imageView = null;

        super.stop();
    }
}
