/*
 * Moves a view along a motion path. animateView scales each element's fractional coordinates by
 * the parent's size, builds an android.graphics.Path, and plays it as a PathAnimation with the
 * effect duration and delay. pathStates first holds the running animation, so cancelAnimation can
 * stop it. When the animation ends, the entry is replaced by the offset the view reached.
 * removeAnimation then applies that offset through setX/setY, sets the final visibility from the
 * top flag bit and passes on to the base class.
 */
package com.valroro.presentation.animation;

import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valroro.notes.ShapeFrameView;
import com.valroro.o2.formula.PathElement;

import java.util.HashMap;

/**
 * Path animation effect that uses the path animation displacement for making views move along
 * the path specified in the effect structure.
 */
public class PathTransition extends DirectionalTransition {
    private HashMap<View, PathState> pathStates = new HashMap<View, PathState>();

    @Override
    public int getFlagMask() {
        return 0xC000000F;
    }

    @Override
	protected ViewPropertyAnimator animateView(View view) {
        // With no motion path or no parent, nothing starts. Null is returned in every case,
        // because the move runs as a view Animation rather than a property animator.
        if (motionPath != null) {
            View parent = (View)view.getParent();

            if (parent != null) {
                int elementCount = motionPath.getElementCount();
                Path path = new Path();

                // Coordinates are multiplied by the parent's size: in a 400x300 parent, the point
                // (0.5, 0.2) becomes (200, 60).
                float scaleWidth = parent.getWidth();
                float scaleHeight = parent.getHeight();

                // x and y hold the previous element's end point in pixels and are used only as a
                // corner of an arc's box. They start at the parent's origin.
                double x = 0;
                double y = 0;

                for (int index = 0; index < elementCount; ++index) {
                    PathElement e = motionPath.getElement(index);
                    // The end point defaults to (x, y). The Bézier cases replace it with their
                    // last point, which is where the curve ends.
                    double pointX = e.x;
                    double pointY = e.y;

                    switch (e.type) {
                        case _ppt_move_to:
                            path.moveTo((float)e.x * scaleWidth, (float)e.y * scaleHeight);
                            break;

                        case _ppt_line_to:
                            path.lineTo((float)e.x * scaleWidth, (float)e.y * scaleHeight);
                            break;

                        case _ppt_quad_bez_to:
                            path.quadTo((float)e.x * scaleWidth, (float)e.y * scaleHeight, (float)e.x2 * scaleWidth, (float)e.y2 * scaleHeight);
                            pointX = e.x2;
                            pointY = e.y2;
                            break;

                        case _ppt_cubic_bez_to:
                            path.cubicTo((float)e.x * scaleWidth, (float)e.y * scaleHeight, (float)e.x2 * scaleWidth, (float)e.y2 * scaleHeight, (float)e.x3 * scaleWidth, (float)e.y3 * scaleHeight);
                            pointX = e.x3;
                            pointY = e.y3;
                            break;

                        case _ppt_arc_to:
                            // The arc's bounding box spans from the previous point to the target point
                            double endX = scaleWidth * e.x;
                            double endY = e.y * scaleHeight;
                            double deltaX = endX - x;
                            double deltaY = endY - y;
                            // The box's top-left takes the smaller coordinate on each axis. From
                            // (100, 50) to an end of (40, 80), deltaX is -60, so the box spans x
                            // 40..100 and y 50..80.
                            float arcX = (float)(deltaX < 0 ? endX : x);
                            float arcY = (float)(deltaY < 0 ? endY : y);

                            RectF arc = new RectF(arcX, arcY, (float)(arcX + Math.abs(deltaX)), (float)(arcY + Math.abs(deltaY)));

                            path.arcTo(arc, (float)e.startAngle, (float)e.sweepAngle);
                            break;
                    }

                    // The next arc's box is measured from this element's end point, for every
                    // element type.
                    x = pointX * scaleWidth;
                    y = pointY * scaleHeight;
                }

                PathAnimation animation = new PathAnimation(path);
                animation.setDuration((long)getDuration());
                animation.setStartOffset((long)getDelay());

                final PathTransition self = this;
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // This is the fraction of the duration elapsed since start, clamped to 1,
                        // and a zero duration counts as finished. The position at that fraction is
                        // stored for removeAnimation.
                        float time = animation.getDuration() > 0 ? (float)(AnimationUtils.currentAnimationTimeMillis() - animation.getStartTime()) / animation.getDuration() : 1.0f;
                        PathState state = ((PathAnimation)animation).positionAt(time > 1.0f ? 1.0f : time);

                        pathStates.put(view, state);
                        // Clearing drops the translation matrix, and removeAnimation then moves
                        // the view by the stored offset, so the view stays where the path ended.
                        view.clearAnimation();
                        self.removeAnimation(view);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });


                view.setVisibility(View.VISIBLE);

                PathState state = new PathState();
                state.animation = animation;
                pathStates.put(view, state);

                view.startAnimation(animation);
            }
        }

		return null;
	}

    @Override
    void cancelAnimation(ShapeFrameView view, boolean immediate, boolean apply) {
        super.cancelAnimation(view, immediate, apply);

        view.clearAnimation();

        if (pathStates.containsKey(view)) {
            PathState state = pathStates.get(view);
            if (state.animation != null) {
                state.animation.cancel();
            }
        }
    }

    @Override
	public void removeAnimation(View view) {
        PathState state = pathStates.get(view);

        if (state != null) {
            // The offset is relative to the layout position, so it is added to getLeft/getTop
            // rather than to the current X/Y.
            view.setX(view.getLeft() + state.x);
            view.setY(view.getTop() + state.y);

            pathStates.remove(view);
        }


        view.setVisibility((getFlags() & 0x80000000) != 0 ? View.INVISIBLE : View.VISIBLE);


		super.removeAnimation(view);
	}
}
