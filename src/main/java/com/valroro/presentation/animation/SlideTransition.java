/*
 * Reveals or hides a view through a moving gradient mask. animateView draws the view into a
 * snapshot, rotates it by the view's rotation, hides the real view and adds a MaskedImageView
 * overlay to the parent. Four ObjectAnimators start together after the effect delay and move the
 * mask offset and the overlay's X/Y across one full width or height. When the Y animator ends,
 * removeAnimation removes the overlay, recycles both bitmaps and sets the final visibility. The
 * low four flag bits pick the side, and the top bit reverses it.
 */
package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import com.valroro.iphone.FloatPoint;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.notes.ShapeFrameView;
import com.valroro.presentation.SingleSlideView;
import com.valroro.utils.BitmapUtils;
import com.valroro.utils.MaskedImageView;

import java.util.HashMap;

public class SlideTransition extends DirectionalTransition {
    /**
     * snapshot and mask are overwritten by every animateView call. Each view's own bitmaps are
     * kept in its SlideState, and those are what removeAnimation recycles.
     */
    private Bitmap snapshot;
    private Bitmap mask;
    private HashMap<View, SlideState> slideStates = new HashMap<View, SlideState>();

    @Override
    public int getFlagMask() {
        return 0xC000000F;
    }

    @Override
    protected ViewPropertyAnimator animateView(View view) {
        SingleSlideView parent = (SingleSlideView)view.getParent();

        if (parent != null) {
            boolean isReverse = (getFlags() & 0x80000000) != 0;
            // The side bits are read swapped in reverse: bit 2 means top going forward but bit 8
            // going back, and bits 1 and 4 trade places. With neither left nor right set, the
            // slide is vertical.
            boolean isTop = (getFlags() & (isReverse ? 8 : 2)) != 0;
            boolean isLeft = (getFlags() & (isReverse ? 4 : 1)) != 0;
            boolean isRight = (getFlags() & (isReverse ? 1 : 4)) != 0;
            boolean isAnyHorizontal = isLeft || isRight;

            // Gradient ends are fractions of the bitmap. Sliding from the left, the fade runs from
            // x 0 to 0.1, so only the first tenth of the width is a soft edge.
            float startX = isAnyHorizontal ? (isLeft ? 0 : 1) : 0;
            float endX = isAnyHorizontal ? (isLeft ? 0.1f : 1 - 0.1f) : 0;
            float startY = !isAnyHorizontal ? (isTop ? 1 : 0) : 0;
            float endY = !isAnyHorizontal ? (isTop ? 1 - 0.1f : 0.1f) : 0;

            snapshot = BitmapUtils.createBitmap(null, view.getWidth(), view.getHeight());
            view.draw(new Canvas(snapshot));

            // Hide the image carrier view
            view.setVisibility(View.INVISIBLE);

            // Rotate bitmap
            float degrees = view.getRotation();
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees, 0, 0);
            // A bitmap created with a rotation matrix is sized to hold the rotated content, so
            // source can be larger than the view. Everything after this uses source's size.
            Bitmap source = Bitmap.createBitmap(snapshot, 0, 0, view.getWidth(), view.getHeight(), matrix, true);

            // Calculate mask coordinates
            int top = source.getWidth();
            int bottom = source.getHeight();

            float startXb = startX * source.getWidth();
            float endXb = endX * source.getWidth();
            float startYb = startY * source.getHeight();
            float endYb = endY * source.getHeight();

            // top and bottom hold source's width and height. A forward slide from the left moves
            // the mask from (0, height) to (width, height); reverse swaps the start and end.
            float xb = isAnyHorizontal ? (isLeft ? 0 : top) : top;
            float xb2 = isAnyHorizontal ? (isLeft ? top : 0) : top;
            float yb = isAnyHorizontal ? bottom : (isTop ? 0 : bottom);
            float yb2 = isAnyHorizontal ? bottom : (isTop ? bottom : 0);
            FloatPoint startPoint = !isReverse ? new FloatPoint(xb, yb) : new FloatPoint(xb2, yb2);
            FloatPoint endPoint = !isReverse ? new FloatPoint(xb2, yb2) : new FloatPoint(xb, yb);

            Paint paint = GraphicsUtils.getBitmapPaint();
            mask = BitmapUtils.createBitmap(null, source.getWidth(), source.getHeight());

            // The gradient goes from transparent to white and is clamped, so everything past
            // endXb/endYb is fully white.
            LinearGradient gradient = new LinearGradient(startXb, startYb, endXb, endYb, new int[] {
                    0x00000000,
                    0xffffffff
            }, null, Shader.TileMode.CLAMP);

            Canvas maskCanvas = new Canvas(mask);
            paint.setShader(gradient);
            maskCanvas.drawRect(0, 0, source.getWidth(), source.getHeight(), paint);

            // Create a masked image view
            MaskedImageView overlayView = new MaskedImageView(view.getContext());
            overlayView.setBackgroundColor(0);
            overlayView.setMaskConfig(mask, (int) startPoint.x, (int) startPoint.y, source.getWidth(), source.getHeight(), true, true, null);
            FrameLayout.LayoutParams overlayViewParams = new FrameLayout.LayoutParams(source.getWidth(), source.getHeight());
            overlayView.setLayoutParams(overlayViewParams);

            // Map the origin through the rotation matrix
            float [] values = new float[2];
            float [] results = new float[2];
            values[0] = 0;
            values[1] = 0;

            matrix.mapPoints(results, values);

            // Set up the view
            int positionX = (int) view.getX();
            int positionY = (int) view.getY();
            overlayView.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            overlayView.setImageBitmap(source);
            overlayView.setMaskX((int) startPoint.x);
            overlayView.setMaskY((int) startPoint.y);

            ObjectAnimator animatorMaskX = ObjectAnimator.ofInt(overlayView, "maskX", (int) startPoint.x, (int) endPoint.x);
            animatorMaskX.setDuration((long) getDuration());

            ObjectAnimator animatorMaskY = ObjectAnimator.ofInt(overlayView, "maskY", (int)startPoint.y, (int)endPoint.y);
            animatorMaskY.setDuration((long) getDuration());

            // Overlay positions are in parent coordinates. A forward left slide moves the overlay
            // from one source width right of the view back to the view's own X, while the mask
            // offset moves the opposite way.
            float x1 = isAnyHorizontal ? (isLeft ? positionX + source.getWidth() : positionX) : positionX;
            float x2 = isAnyHorizontal ? (isLeft ? positionX : positionX + source.getWidth()) : positionX;
            float y1 = isAnyHorizontal ? positionY : (isTop ? positionY + source.getHeight() : positionY);
            float y2 = isAnyHorizontal ? positionY : (isTop ? positionY : positionY + source.getHeight());
            FloatPoint start = !isReverse ? new FloatPoint(x1, y1) : new FloatPoint(x2, y2);
            FloatPoint end = !isReverse ? new FloatPoint(x2, y2) : new FloatPoint(x1, y1);

            // Animate the view position
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(overlayView, "X", start.x, end.x);
            animatorX.setDuration((long) getDuration());

            ObjectAnimator animatorY = ObjectAnimator.ofFloat(overlayView, "Y", start.y, end.y);
            animatorY.setDuration((long) getDuration());

            // Make sure the transition is completed
            final SlideTransition self = this;
            // Only the Y animator has a listener. All four animators share one duration and start
            // together, so its end marks the end of the whole set.
            animatorY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    self.removeAnimation(view);
                }
            });

            // The overlay is added before the set starts, and removeAnimation takes it back out
            // through state.container.
            parent.addView(overlayView);

            AnimatorSet set = new AnimatorSet();
            set.play(animatorMaskX).with(animatorMaskY).with(animatorX).with(animatorY);
            set.setStartDelay((long) getDelay());

            SlideState state = new SlideState();
            state.overlay = overlayView;
            state.container = parent;
            state.mask = mask;
            state.sourceBitmap = snapshot;
            state.animatorSet = set;
            slideStates.put(view, state);

            set.start();
        }

        return null;
    }

    @Override
    public void applyToView(View view, int effectFlags) {
        // Only hides the view and does not call the base applyToView. view.draw in animateView
        // still renders an invisible view, so the snapshot is unaffected.
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    void cancelAnimation(ShapeFrameView view, boolean immediate, boolean apply) {
        super.cancelAnimation(view, immediate, apply);

        view.clearAnimation();

        if (slideStates.containsKey(view)) {
            SlideState state = slideStates.get(view);
            if (state.animatorSet != null) {
                state.animatorSet.cancel();
            }
        }
    }

    @Override
    public void removeAnimation(View view) {
        view.setVisibility((getFlags() & 0x80000000) != 0 ? View.INVISIBLE : View.VISIBLE);

        SlideState state = slideStates.get(view);

        if (state != null) {
            if (state.container != null) {
                state.container.removeView(state.overlay);
            }

            // release runs after the overlay has left the parent, and the bitmaps are recycled
            // only once nothing shows them.
            state.overlay.release();
            state.overlay = null;

            BitmapUtils.recycleBitmap(state.mask);
            BitmapUtils.recycleBitmap(state.sourceBitmap);

            slideStates.remove(view);
        }

        super.removeAnimation(view);
    }

    private class SlideState {
        public MaskedImageView overlay;
        public SingleSlideView container;
        public Bitmap mask;
        public Bitmap sourceBitmap;
        public AnimatorSet animatorSet;
    }
}
