/*
 * An ImageView that draws its bitmap through its own Matrix and supports panning, pinch-zoom,
 * fling and double-tap zoom. fitToView computes a fitted scale, which becomes minScale, whenever
 * the view size or the bitmap changes. Touch handling rebuilds imageMatrix from a snapshot in
 * savedMatrix, and after a gesture restrictToBounds picks target offsets that keep the image
 * covering the view or centred in it. Three Runnables on a Handler move toward targetX/targetY or
 * targetScale in 15 ms steps, and while animating is set the touch handling is skipped. The scale
 * and translate fields are copies of matrix entries and are read back from the matrix after each
 * change.
 */
package com.valroro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {

    float density;

    private int viewWidth;
    private int viewHeight;
    private Bitmap bitmap = null;

    /**
     * The transform used by onDraw; savedMatrix holds its state from the start of a gesture so
     * that each move is applied to that snapshot and does not add up over events.
     */
    Matrix imageMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    PointF lastTouch = new PointF();
    Mode mode = Mode.eNone;
    boolean animating = false;

    /**
     * The distance between the fingers when the pinch starts; the current distance divided by it
     * gives the pinch factor.
     */
    float startDistance = 1f;
    PointF midPoint = new PointF();

    private Handler handler = new Handler();

    /**
     * values[0] of the matrix is read as the scale; this works because every scale call here uses
     * the same factor on both axes.
     */
    float scale;
    float translateX;
    float translateY;
    /**
     * minScale is the fitted scale from fitToView, and maxScale caps both pinching and the
     * double-tap target.
     */
    float minScale;
    float maxScale = 2.0f;

    /**
     * Destinations shared by the animation Runnables: offsets for bounce and fling, scale and
     * pivot for zoom.
     */
    float targetX;
    float targetY;
    float targetScale;
    float pivotX;
    float pivotY;
    float scaleRatio;
    float stepScale;

    private OnTapListener clickListener = null;

    /**
     * Count and time of taps for the double-tap check done by hand in onTouchEvent.
     */
    int tapCount = 0;
    long lastTapTime;

    long pendingTapTime;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;

        // A source image from the layout arrives before the fields exist, so apply it again.
        setImageDrawable(getDrawable());
    }

    /**
     * Euclidean distance between the first two pointers, so the event must carry at least two; for
     * example, points (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Pulls the scale back up to minScale around the view centre, then chooses targets: on an axis
     * where the image is larger than the view, the offset must stay between the negative overflow
     * and 0; on an axis where it is smaller, it is centred.
     */
    private void restrictToBounds() {
        if (bitmap != null) {

            float[] values = new float[9];
            imageMatrix.getValues(values);

            scale = values[0];

            // Don't let the image shrink below the minimum scale.
            if (scale < minScale) {
                float backToMin = minScale / scale;
                // The pivot uses integer halves of the view size, so an odd width is off by half a
                // pixel.
                imageMatrix.postScale(backToMin, backToMin, viewWidth / 2, viewHeight / 2);
                invalidate();
            }

            imageMatrix.getValues(values);
            scale = values[0];
            translateX = values[Matrix.MTRANS_X];
            translateY = values[Matrix.MTRANS_Y];

            boolean animateX = false;
            boolean animateY = false;

            // Example: a 1000 px wide view with the image scaled to 1200 px gives -200, so a
            // translateX of 50 targets 0 and -300 targets -200; an 800 px image gives 200 and is
            // centred at 100.
            int horizontalSpace = viewWidth - (int) (bitmap.getWidth() * scale);
            int verticalSpace = viewHeight - (int) (bitmap.getHeight() * scale);

            // Calculate the target X
            if (horizontalSpace < 0) {
                if (translateX > 0) {
                    targetX = 0;
                    animateX = true;
                } else if (translateX < horizontalSpace) {
                    targetX = horizontalSpace;
                    animateX = true;
                }
            } else {
                targetX = horizontalSpace / 2;
                animateX = true;
            }

            // An axis already at its target does not animate, so an image in bounds starts no
            // bounce.
            if (translateX == targetX)
                animateX = false;

            // Calculate the target Y
            if (verticalSpace < 0) {
                if (translateY > 0) {
                    targetY = 0;
                    animateY = true;
                } else if (translateY < verticalSpace) {
                    targetY = verticalSpace;
                    animateY = true;
                }
            } else {
                targetY = verticalSpace / 2;
                animateY = true;
            }

            if (translateY == targetY)
                animateY = false;

            // Start the animation
            if (animateX == true || animateY == true) {

                // An axis that needs no move keeps its current offset as the target, so
                // bounceRunnable shifts only the other axis.
                if (!animateY)
                    targetY = translateY;

                if (!animateX)
                    targetX = translateX;

                animating = true;
                handler.removeCallbacks(bounceRunnable);
                // Any bounce already queued is replaced, and the new one starts after 150 ms.
                handler.postDelayed(bounceRunnable, 150);
            }
        }
    }

    /**
     * Fits the bitmap into the given size and resets the matrix. A bitmap that fits on both axes
     * stays at scale 1 and is centred. Otherwise the image is scaled to the tighter of the width
     * and height ratios and centred on the other axis.
     */
    private void fitToView(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;

        imageMatrix.reset();

        if (bitmap != null) {
            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();

            int dy = 0;
            int dx = 0;
            float scale;

            if (bitmapHeight <= viewHeight && bitmapWidth <= viewWidth) {
                // The bitmap fits, center it
                scale = 1.0f;
                dx = (viewWidth - bitmapWidth) / 2;
                dy = (viewHeight - bitmapHeight) / 2;

                imageMatrix.setScale(1.0f, 1.0f);
                imageMatrix.postTranslate(dx, dy);
            } else {
                // Example: a 1080x1920 view with a 2160x1000 bitmap gives a width ratio of 0.5
                // against a height ratio of 1.92, so the scale is 0.5 and dy = (1920 - 500) / 2 =
                // 710.
                scale = (float) viewWidth / (float) bitmapWidth;

                if (scale < ((float) viewHeight / (float) bitmapHeight)) {
                    // Modify the scale to fit the view width
                    dy = (viewHeight - (int) (scale * bitmapHeight)) / 2;
                    imageMatrix.setScale(scale, scale);
                    imageMatrix.postTranslate(0, dy);
                } else {
                    if (bitmapHeight > viewHeight) {
                        // Modify the scale to fit the view height
                        scale = (float) viewHeight / (float) bitmapHeight;
                        dx = (viewWidth - (int) (scale * bitmapWidth)) / 2;
                        imageMatrix.setScale(scale, scale);
                        imageMatrix.postTranslate(dx, 0);
                    } else {
                        scale = 0.0f;
                    }
                }
            }

            translateX = dx;
            translateY = dy;
            // The fitted scale becomes the lower limit, so pinching, restrictToBounds and
            // double-tap zoom-out all come back to this fitted size.
            minScale = scale;
            this.scale = scale;

            invalidate();
        }
    }

    /**
     * Moves the image 30% of the remaining distance every 15 ms, so 100 px left becomes 70, then
     * 49, and so on. Once both axes are within 5 px, it snaps exactly onto the target and stops.
     */
    private Runnable bounceRunnable = new Runnable() {
        public void run() {

            float dx;
            float dy;

            if (Math.abs(targetX - translateX) < 5 && Math.abs(targetY - translateY) < 5) {

                animating = false;
                handler.removeCallbacks(bounceRunnable);

                float[] values = new float[9];
                imageMatrix.getValues(values);
                scale = values[0];
                translateX = values[Matrix.MTRANS_X];
                translateY = values[Matrix.MTRANS_Y];

                dx = (targetX - translateX);
                dy = (targetY - translateY);

                imageMatrix.postTranslate(dx, dy);
            } else {

                animating = true;

                float[] values = new float[9];
                imageMatrix.getValues(values);
                scale = values[0];
                translateX = values[Matrix.MTRANS_X];
                translateY = values[Matrix.MTRANS_Y];

                dx = (targetX - translateX) * 0.3f;
                dy = (targetY - translateY) * 0.3f;

                imageMatrix.postTranslate(dx, dy);

                handler.postDelayed(this, 15);
            }

            invalidate();
        }
    };

    /**
     * Uses the same 30% easing toward the fling target, but calls restrictToBounds on each step.
     * When the image passes an edge, that call replaces the targets with the edge position and
     * queues bounceRunnable.
     */
    private Runnable flingRunnable = new Runnable() {
        public void run() {

            float dx;
            float dy;

            if (Math.abs(targetX - translateX) < 5 && Math.abs(targetY - translateY) < 5) {

                animating = false;
                handler.removeCallbacks(bounceRunnable);

                float[] values = new float[9];
                imageMatrix.getValues(values);
                scale = values[0];
                translateX = values[Matrix.MTRANS_X];
                translateY = values[Matrix.MTRANS_Y];

                dx = (targetX - translateX);
                dy = (targetY - translateY);

                imageMatrix.postTranslate(dx, dy);
            } else {

                animating = true;

                float[] values = new float[9];
                imageMatrix.getValues(values);
                scale = values[0];
                translateX = values[Matrix.MTRANS_X];
                translateY = values[Matrix.MTRANS_Y];

                dx = (targetX - translateX) * 0.3f;
                dy = (targetY - translateY) * 0.3f;

                imageMatrix.postTranslate(dx, dy);

                handler.postDelayed(this, 15);
                restrictToBounds();
            }

            invalidate();
        }
    };

    /**
     * Scales around pivotX/pivotY in 15 ms steps until within 5% of targetScale, then applies the
     * exact remaining factor. Each zoom-in step covers 20% of the remaining ratio and each
     * zoom-out step 50%. Example: scale 1 toward 2 gives a ratio of 2 and a step of 1.2; scale 2
     * toward 0.5 gives a step of 0.625, leaving 1.25.
     */
    private Runnable zoomRunnable = new Runnable() {
        public void run() {

            float ratio = targetScale / scale;

            if (Math.abs(ratio - 1) > 0.05) {

                animating = true;

                if (targetScale > scale) {
                    stepScale = 1 + ((ratio - 1) * 0.2f);
                    scale *= stepScale;
                    // A step that would overshoot is undone, and setting stepScale to 1 sends the
                    // code to the final exact scaling below.
                    if (scale > targetScale) {
                        scale /= stepScale;
                        stepScale = 1.0f;
                    }
                } else {
                    stepScale = 1 - ((1 - ratio) * 0.5f);
                    scale *= stepScale;
                    if (scale < targetScale) {
                        scale /= stepScale;
                        stepScale = 1.0f;
                    }
                }

                if (stepScale != 1.0f) {
                    imageMatrix.postScale(stepScale, stepScale, pivotX, pivotY);
                    handler.postDelayed(zoomRunnable, 15);
                    invalidate();
                } else {
                    animating = false;
                    stepScale = 1.0f;
                    imageMatrix.postScale(targetScale / scale, targetScale / scale, pivotX, pivotY);
                    scale = targetScale;
                    handler.removeCallbacks(zoomRunnable);
                    invalidate();

                    // On returning to the fitted scale, the view refits, which also resets the
                    // position to the centred layout.
                    if (scale == minScale) {
                        fitToView(viewWidth, viewHeight);
                    }
                }

            } else {
                animating = false;
                stepScale = 1;
                imageMatrix.postScale(targetScale / scale, targetScale / scale, pivotX,
                        pivotY);
                scale = targetScale;
                handler.removeCallbacks(zoomRunnable);
                invalidate();

                if (scale == minScale) {
                    fitToView(viewWidth, viewHeight);
                }
            }
        }
    };

    /**
     * eDrag is set when one finger goes down, and eZoom when a second finger lands more than 10 px
     * from the first.
     */
    static enum Mode {
        eNone,
        eDrag,
        eZoom
    };

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return handleDoubleTap(event);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (!animating) {

                // The target is the current offset plus a share of the velocity; for example,
                // velocityX 3000 at scale 1 moves the target 200 px further.
                targetX = translateX + (velocityX / 15f) * scale;
                targetY = translateY + (velocityY / 15f) * scale;

                handler.removeCallbacks(bounceRunnable);
                handler.post(flingRunnable);

            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // GestureDetector reports this only once a double tap is ruled out, and no tap is
            // passed on during an animation.
            if (clickListener != null)
                if (!animating)
                    clickListener.onTap();

            return true;
        }
    }

    /**
     * Toggles between maxScale and minScale around the tap point. On an axis where the image is
     * smaller than the view, taps outside the drawn image are ignored. GestureDetector's
     * onDoubleTap and the tap counter in onTouchEvent both call this; the animating check stops a
     * second call from restarting a zoom that is running.
     */
    private boolean handleDoubleTap(MotionEvent event) {
        if (!animating && bitmap != null) {

            int imageHeight = (int) (bitmap.getHeight() * scale);
            int imageWidth = (int) (bitmap.getWidth() * scale);

            // Ignore taps outside the visible image
            if (imageHeight <= viewHeight && imageWidth <= viewWidth) {
                if (event.getX() < translateX || event.getX() > (imageWidth + translateX))
                    return true;

                if (event.getY() < translateY || event.getY() > (imageHeight + translateY))
                    return true;
            } else {
                float widthRatio = (float) viewWidth / (float) imageWidth;
                float heightRatio = (float) viewHeight / (float) imageHeight;

                if (widthRatio < heightRatio) {
                    if (event.getY() < translateY || event.getY() > (imageHeight + translateY))
                        return true;
                } else {
                    if (imageHeight > viewHeight) {
                        if (event.getX() < translateX || event.getX() > (imageWidth + translateX))
                            return true;
                    }
                }
            }

            stepScale = 1;
            animating = true;

            pivotX = event.getX();
            pivotY = event.getY();

            // Within 0.1 of maxScale counts as zoomed in. The zoom-out then starts from
            // savedMatrix, the snapshot taken at the last ACTION_DOWN.
            if (Math.abs(scale - maxScale) > 0.1) {
                targetScale = maxScale;
            } else {
                imageMatrix.set(savedMatrix);
                targetScale = minScale;
            }

            scaleRatio = targetScale / scale;

            handler.removeCallbacks(zoomRunnable);
            handler.post(zoomRunnable);
        }

        return true;
    }

    /**
     * The average of the first two pointers, used as the fixed point of a pinch.
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float xPos = (event.getX(0) + event.getX(1)) / 2;
        float yPos = (event.getY(0) + event.getY(1)) / 2;

        point.set(xPos, yPos);
    }

    /**
     * A null bitmap is ignored and the previous bitmap stays. Otherwise the view refits to the
     * given size, dropping any zoom or pan.
     */
    public void setBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            fitToView(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && canvas != null)
            canvas.drawBitmap(bitmap, imageMatrix, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits the image, so the zoom and pan state is lost when the view is
        // resized.
        fitToView(w, h);
    }

    /**
     * GestureDetector sees every event first; the manual handling below runs only when it did not
     * consume the event and no animation is running.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener());

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);

        if (!handled && !animating) {
            float[] values = new float[9];

            // ACTION_MASK removes the pointer index, so POINTER_DOWN and POINTER_UP match for any
            // finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case (MotionEvent.ACTION_DOWN):
                    if (!animating) {
                        // This snapshot is the base for dragging and also the state that
                        // double-tap zoom-out restores.
                        savedMatrix.set(imageMatrix);
                        lastTouch.set(event.getX(), event.getY());
                        mode = Mode.eDrag;
                    }
                    break;

                case (MotionEvent.ACTION_UP):
                    // A second ACTION_UP within 500 ms of the first counts as a double tap. For
                    // example, lifts at 0 and 300 ms zoom; lifts at 0 and 700 ms make the second
                    // lift a new first tap.
                    ++tapCount;
                    if (tapCount == 1) {
                        lastTapTime = System.currentTimeMillis();
                    } else if (tapCount == 2) {
                        long now = System.currentTimeMillis();
                        long delta = now - lastTapTime;
                        if (delta <= 500) {
                            handleDoubleTap(event);
                            tapCount = 0;
                            pendingTapTime = 0;
                            // The double tap skips the mode reset and bounds check
                            break;
                        } else {
                            tapCount = 1;
                            lastTapTime = System.currentTimeMillis();
                        }
                    }
                    // fall through
                case (MotionEvent.ACTION_POINTER_UP):
                    // After a lift, the cached values are read back from the matrix and the image
                    // springs back into bounds.
                    mode = Mode.eNone;
                    imageMatrix.getValues(values);
                    translateX = values[Matrix.MTRANS_X];
                    translateY = values[Matrix.MTRANS_Y];
                    scale = values[0];
                    if (!animating)
                        restrictToBounds();

                    break;

                case (MotionEvent.ACTION_POINTER_DOWN):
                    startDistance = spacing(event);
                    // A pinch starts only with the fingers more than 10 px apart, which keeps
                    // startDistance from being a tiny divisor.
                    if (startDistance > 10) {
                        savedMatrix.set(imageMatrix);
                        computeMidPoint(midPoint, event);
                        mode = Mode.eZoom;
                    }
                    break;

                case (MotionEvent.ACTION_MOVE):
                    if (mode == Mode.eDrag && !animating) {
                        // The offset from the first touch is applied to the snapshot each time, so
                        // repeated move events do not drift.
                        imageMatrix.set(savedMatrix);
                        float dx = event.getX() - lastTouch.x;
                        float dy = event.getY() - lastTouch.y;
                        imageMatrix.postTranslate(dx, dy);
                        imageMatrix.getValues(values);
                        translateX = values[Matrix.MTRANS_X];
                        translateY = values[Matrix.MTRANS_Y];
                        scale = values[0];
                    } else if (mode == Mode.eZoom && !animating) {
                        float distance = spacing(event);
                        if (distance > 10f) {
                            imageMatrix.set(savedMatrix);
                            // The factor applies to the snapshot scale, and the result is held
                            // within minScale and maxScale. Example: a snapshot scale of 0.5 with
                            // the fingers going from 200 to 300 px gives 0.75; a factor of 5 would
                            // give 2.5, so it is capped at 2.
                            float deltaScale = distance / startDistance;
                            imageMatrix.getValues(values);
                            scale = values[0];

                            if ((scale * deltaScale) <= minScale) {
                                imageMatrix.postScale(minScale / scale, minScale / scale,
                                        midPoint.x, midPoint.y);
                            } else if ((scale * deltaScale) >= maxScale) {
                                imageMatrix.postScale(maxScale / scale, maxScale / scale,
                                        midPoint.x, midPoint.y);
                            } else {
                                imageMatrix.postScale(deltaScale, deltaScale, midPoint.x,
                                        midPoint.y);
                            }
                            imageMatrix.getValues(values);
                            translateX = values[Matrix.MTRANS_X];
                            translateY = values[Matrix.MTRANS_Y];
                            scale = values[0];
                        }
                    }
                    break;
            }

            invalidate();
        }

        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public interface OnTapListener {
        void onTap();
    }

    public void setClickCallBack(OnTapListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Only a BitmapDrawable gives a bitmap. The width and height may still be 0 before layout,
        // in which case onSizeChanged refits later.
        if (drawable instanceof BitmapDrawable && imageMatrix != null) {
            int width = getWidth();
            int height = getHeight();
            setBitmap(((BitmapDrawable) drawable).getBitmap(), width, height);
        }
    }

}
