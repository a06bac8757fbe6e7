/*
 * Plays a short curved path animation on a view, with the curve sized from its parent's width and
 * height, and restores the view's visibility when it ends. animateView builds the curve and starts
 * it. The end listener calls removeAnimation, which sets visibility from the top bit of getFlags,
 * drops any map entry and defers to the superclass. cancelAnimation clears the view's animation
 * after the superclass handler runs.
 */
package com.valroro.presentation.animation;

import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

public class CurveTransition extends DirectionalTransition {

	private HashMap<View, CurveHolder> animations = new HashMap<View, CurveHolder>();

	@Override
	protected ViewPropertyAnimator animateView(final View view) {
		PathAnimation pathAnim = null;
		View parent = (View) view.getParent();
		if (parent != null) {
			view.setVisibility(View.VISIBLE);

			Path p = new Path();
			final float w = parent.getWidth();
			final float h = parent.getHeight();
			// The curve spans an eighth of the parent: for an 800 by 600 parent, w0 is 100 and h0
			// is 75, so the control point is (100, 37.5).
			final float w0 = 0.125f * w;
			final float h0 = 0.125f * h;

			final boolean isReverse = (getFlags() & 0x80000000) != 0;

			// Forward, the curve runs from (0, h0) to (0, 0); with the reverse bit set, it runs
			// from (0, 0) to (0, h0). Either way it bows toward the control point.
			PointF to = isReverse ? new PointF(0, 0) : new PointF(0, h0);
			PointF from = isReverse ? new PointF(0, h0) : new PointF(0, 0);
			PointF curveControlPoint = new PointF(w0, h0 * 0.5f);

			p.moveTo(to.x, to.y);
			p.quadTo(curveControlPoint.x, curveControlPoint.y, from.x, from.y);

			pathAnim = new PathAnimation(p);
			// Fill-after keeps the final transform applied once the animation ends. Duration and
			// delay are truncated from float to whole milliseconds.
			pathAnim.setFillAfter(true);
			pathAnim.setDuration((long) getDuration());
			pathAnim.setStartOffset((long) getDelay());
			pathAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation arg0) {
					removeAnimation(view);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}

			});

			// Passing false lets the path animation keep its own interpolator inside the set.
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(pathAnim);
			view.startAnimation(set);
		}

		// The result is always null, because the motion runs as a view Animation rather than a
		// ViewPropertyAnimator; a view without a parent gets no animation at all.
		return null;
	}

	@Override
	void cancelAnimation(ShapeFrameView view, boolean cancelAnimation,
			boolean doObjectCleanup) {
		super.cancelAnimation(view, cancelAnimation, doObjectCleanup);
		view.clearAnimation();

		if (animations.containsKey(view)) {
			CurveHolder holder = animations.get(view);
			if (holder.animation != null) {
				holder.animation.cancel();
			}
		}
	}

	@Override
	public void removeAnimation(View view) {
		view.setVisibility((getFlags() & 0x80000000) != 0 ? View.INVISIBLE
				: View.VISIBLE);

		if (animations.containsKey(view)) {
			animations.remove(view);
		}

		super.removeAnimation(view);
	}

	@Override
	public int getFlagMask() {
		return 0xC0000000;
	}

	private class CurveHolder {
		public PathAnimation animation;
	}

}
