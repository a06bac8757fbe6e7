/*
 * Wipes a view out or in by drawing it into a bitmap, hiding the view, and showing that bitmap in
 * a MaskedImageView overlay whose gradient mask a MaskOffsetAnimation slides across it. Flag bits
 * choose the axis and side, and when the reverse bit 0x80000000 is set each direction bit is read
 * from its mirrored position. animateView records a SlideState for the view in activeViews before
 * the animation starts. The animation's end calls removeAnimation, which detaches and releases the
 * overlay, recycles both bitmaps and drops the entry, and cancelAnimation uses the same map to
 * cancel an animation that is still running.
 */
package com.valroro.presentation.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.valroro.iphone.FloatPoint;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.notes.ShapeFrameView;
import com.valroro.presentation.SingleSlideView;
import com.valroro.utils.BitmapUtils;
import com.valroro.utils.MaskedImageView;

import java.util.HashMap;

public class GradientSlideTransition extends DirectionalTransition {
    /**
     * Holds what removeAnimation must undo for one view: the overlay, the parent it was added to,
     * both bitmaps and the animation.
     */
    private class SlideState {
        public MaskedImageView overlay;
        public SingleSlideView parent;
        public Bitmap maskBitmap;
        public Bitmap viewBitmap;
        public MaskOffsetAnimation animation;
    }

    /**
     * One entry per view with a running overlay, so removeAnimation and cancelAnimation can find
     * that view's bitmaps and animation.
     */
    private HashMap<View, SlideState> activeViews = new HashMap<View, SlideState>();

    /**
     * Holds the bitmaps from the latest animateView call; each call overwrites them, so each
     * view's own references are kept in SlideState.
     */
    private Bitmap viewBitmap;
    private Bitmap maskBitmap;

    @Override
    public int getFlagMask() {
        return -1073741809;
    }

    @Override
    protected ViewPropertyAnimator animateView(final View view) {
        // The cast requires a SingleSlideView parent; a detached view gets no animation and null
        // is returned.
        final SingleSlideView parent = (SingleSlideView)view.getParent();

        if (parent != null) {
            int flags = getFlags();
            final boolean reverse = (flags & 0x80000000) != 0;
            // In reverse, up reads bit 8 instead of 2, and left and right read each other's bits
            // (4 and 1), which mirrors each direction.
            final boolean up = (flags & (reverse ? 8 : 2)) != 0;
            final boolean left = (flags & (reverse ? 4 : 1)) != 0;
            final boolean right = (flags & (reverse ? 1 : 4)) != 0;
            final boolean horizontalSlide = left || right;

            // Mask gradient runs from transparent to opaque over a tenth of the size
            final float startLeft = horizontalSlide ? left ? 0.0f : 1.0f : 0.0f;
            // For a horizontal left slide the gradient spans 0 to 0.1 of the width, and for right
            // it spans 1 to 0.9; vertically, up spans 1 to 0.9 of the height and any other case
            // spans 0 to 0.1.
            final float startRight = horizontalSlide ? left ? 0.1f : 1.0f - 0.1f : 0.0f;
            final float startTop = horizontalSlide ? 0.0f : up ? 1.0f : 0.0f;
            final float startBottom = horizontalSlide ? 0.0f : up ? 1.0f - 0.1f : 0.1f;

            // The view is drawn offscreen and then hidden, so from here on only the overlay is
            // seen.
            viewBitmap = BitmapUtils.obtainBitmap(null, view.getWidth(), view.getHeight());
            Canvas canvas = new Canvas(viewBitmap);
            view.draw(canvas);
            view.setVisibility(View.INVISIBLE);

            float viewRotation = view.getRotation();
            Matrix matrix = new Matrix();
            matrix.setRotate(viewRotation, 0.0f, 0.0f);
            // Rotating with a matrix can return a bitmap larger than the view, so width and height
            // below are taken from the result.
            Bitmap slideBitmap = Bitmap.createBitmap(viewBitmap, 0, 0, view.getWidth(), view.getHeight(), matrix, true);

            int width = slideBitmap.getWidth();
            int height = slideBitmap.getHeight();

            float startGradientX0 = startLeft * width;
            float startGradientX1 = startRight * width;
            float startGradientY0 = startTop * height;
            float startGradientY1 = startBottom * height;

            // The mask offset runs along the slide axis: a left slide on a 600-wide bitmap goes x
            // 600 to 0 and a right slide goes 0 to 600, and reverse swaps the start and end
            // points.
            float startX0 = horizontalSlide ? left ? width : 0 : 0.0f;
            float startX1 = horizontalSlide ? left ? 0 : width : 0.0f;
            float startY0 = horizontalSlide ? 0.0f : up ? height : 0;
            float startY1 = horizontalSlide ? 0.0f : up ? 0 : height;

            FloatPoint x1 = reverse ? new FloatPoint(startX1, startY1) : new FloatPoint(startX0, startY0);
            FloatPoint x2 = reverse ? new FloatPoint(startX0, startY0) : new FloatPoint(startX1, startY1);

            Paint paint = GraphicsUtils.getBitmapPaint();
            maskBitmap = BitmapUtils.obtainBitmap(null, width, height);

            LinearGradient linearGradient = new LinearGradient(startGradientX0, startGradientY0,
                    startGradientX1, startGradientY1,
                    new int[]{0, 0xffffffff}, null,
                    Shader.TileMode.CLAMP);
            Canvas canvas1 = new Canvas(maskBitmap);
            paint.setShader(linearGradient);
            canvas1.drawRect(0.0f, 0.0f, width, height, paint);

            MaskedImageView imageView = new MaskedImageView(view.getContext());
            imageView.setBackgroundColor(Color.TRANSPARENT);

            // Example: a forward left slide turns off both pans, while a forward right slide turns
            // on panX because x moves from 0 to the width, and keeps panY off because both y
            // values are 0.
            boolean panY = (reverse || (!up && !horizontalSlide) || (horizontalSlide && !left)) && (x1.y != 0.0f || x2.y != 0.0f);
            boolean panX = (reverse || (!up && !horizontalSlide) || (horizontalSlide && !left)) && (x1.x != 0.0f || x2.x != 0.0f);
            imageView.setMaskConfig(maskBitmap, (int)x1.x, (int)x1.y,
                    width, height, panX, panY, null);

            imageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            // Centres the bitmap on the view's layout box; a 100-wide view at left 50 with a
            // 140-wide bitmap gives (100-140)/2+50 = 30.
            int startX = ((view.getWidth() - width) / 2) + view.getLeft();
            int startY = ((view.getHeight() - height) / 2) + view.getTop();
            parent.addView(imageView);
            // The overlay is laid out explicitly at that box right after it is added.
            imageView.layout(startX, startY, startX + width, startY + height);
            imageView.setImageBitmap(slideBitmap);

            MaskOffsetAnimation animation = new MaskOffsetAnimation(imageView, x1.x, x2.x, x1.y, x2.y);
            // Duration is raised to at least 1000 ms, and the start delay comes from getDelay.
            animation.setDuration((long)(getDuration() < 1000.0f ? 1000.0f : getDuration()));
            animation.setStartOffset((long) getDelay());

            final GradientSlideTransition self = this;

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    self.removeAnimation(view);
                }

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            SlideState slideState = new SlideState();
            slideState.overlay = imageView;
            slideState.parent = parent;
            slideState.maskBitmap = maskBitmap;
            slideState.viewBitmap = viewBitmap;
            slideState.animation = animation;

            // Stored before the animation starts so the end listener's removeAnimation finds this state.
            activeViews.put(view, slideState);

            imageView.startAnimation(animation);
        }

        // Null is returned because the motion is a view Animation on the overlay and not a
        // ViewPropertyAnimator on the view.
        return  null;
    }

    @Override
    void cancelAnimation(ShapeFrameView v, boolean reset, boolean flush){
        super.cancelAnimation(v, reset, flush);
        v.clearAnimation();

        if (activeViews.containsKey(v)) {
            SlideState state = activeViews.get(v);

            // Only an animation that is still in the map gets cancelled; removeAnimation clears
            // the entry.
            if (state.animation != null){
                state.animation.cancel();
            }
        }
    }

    @Override
    public void removeAnimation(View v) {
        int flags = getFlags();
        boolean enter = (flags & 0x80000000) != 0;

        // With the reverse bit the original view stays hidden, otherwise it is shown again as the
        // overlay goes away.
        v.setVisibility(enter ? View.INVISIBLE : View.VISIBLE);

        SlideState slideState = activeViews.get(v);

        if (slideState != null) {
            if (slideState.parent != null) {
                slideState.parent.removeView(slideState.overlay);
            }

            // Releasing and recycling happen once per entry, because the entry is removed right
            // after.
            slideState.overlay.release();
            slideState.overlay = null;

            BitmapUtils.recycle(slideState.maskBitmap);
            BitmapUtils.recycle(slideState.viewBitmap);

            activeViews.remove(v);
        }

        super.removeAnimation(v);
    }
}
