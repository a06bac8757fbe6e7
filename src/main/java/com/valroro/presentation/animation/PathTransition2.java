/*
 * Moves each view along a spiral while scaling it, using a view Animation set rather than a
 * property animator. animateView builds the spiral as quadratic segments from addArc and arcPoint,
 * pairs a PathAnimation with a ScaleAnimation, records the set per view and starts it. When the
 * path animation ends, removeAnimation sets the final visibility and drops the record. animateView
 * returns null in every case.
 */
package com.valroro.presentation.animation;

import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.valroro.notes.ShapeFrameView;

import java.util.HashMap;

public class PathTransition2 extends DirectionalTransition {

	/**
	 * Per-view sets, so cancelAnimation can reach a running set; removeAnimation deletes the
	 * entries.
	 */
	private HashMap<View, AnimationSetHolder> animators = new HashMap<View, AnimationSetHolder>();

	private class AnimationSetHolder {
		public AnimationSet animationSet;
	}

	@Override
	public int getFlagMask() {
		return -1073741824;
	}

	/**
	 * The radius starts at center.x + width/2 at angle 0 and shrinks linearly to zero at 2π.
	 * Adding π starts the spiral on the left of center, and y is scaled by height/width to follow
	 * the parent's aspect. For example, center (0,0), width 400, height 200, angle 0 gives radius
	 * 200 and point (-200, 0).
	 */
	PointF arcPoint(float angle, PointF center, float width, float height) {
		float outer = center.x + width / 2;
		float radius = (float) (outer - outer * angle / (2 * Math.PI));
		float x = (float) (center.x + radius * Math.cos(Math.PI + angle));
		float y = (float) (center.y + (height / width) * radius * Math.sin(Math.PI + angle));
		return new PointF(x, y);
	}

	@Override
	protected ViewPropertyAnimator animateView(final View v) {
		View parent = (View) v.getParent();
		ViewPropertyAnimator animator = null;
		if (parent != null) {
			v.setVisibility(View.VISIBLE);
			v.setAlpha(1.0f);
			Path spiral = new Path();
			float width = parent.getWidth();
			float height = parent.getHeight();
			PointF startCenter = new PointF(v.getX(), v.getY());

			// a tenth of a full turn
			float increment = 0.62831855f;
			// With the 0x80000000 bit set, the view shrinks from 1 to 0.3 while the spiral is
			// walked from 2π back to 0, moving out from the centre. Otherwise it grows from 0.3 to
			// 1 along the inward walk.
			boolean isFading = (getFlags() & 0x80000000) != 0;
			float startScale = isFading ? 1.0f : 0.3f;
			float finalScale = isFading ? 0.3f : 1.0f;

			if (isFading) {
				float start = (float) (2 * Math.PI - increment);
				for (float i = start; i >= 0; i -= increment) {
					float angle = i + increment;
					this.addArc(spiral, startCenter, width, height, angle, i);
				}
			} else {
				float start = 0;
				for (float i = start; i < 2 * Math.PI; i += increment) {
					float angle = i + increment;
					this.addArc(spiral, startCenter, width, height, i, angle);
				}
				spiral.moveTo(0, 0);

			}

			PathAnimation translation = new PathAnimation(spiral);
			translation.setFillAfter(true);
			translation.setDuration((long) getDuration());
			final PathTransition2 self = this;
			translation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					self.removeAnimation(v);
				}
			});

			// Without pivot arguments, ScaleAnimation scales about the view's top-left corner.
			ScaleAnimation scaling = new ScaleAnimation(startScale, finalScale, startScale, finalScale);
			scaling.setDuration((long) getDuration());

			// false lets each child keep its own interpolator. The start offset on the set delays
			// both children together.
			AnimationSet anim = new AnimationSet(false);
			anim.setStartOffset((long) getDelay());
			anim.addAnimation(scaling);
			anim.addAnimation(translation);

			AnimationSetHolder holder = new AnimationSetHolder();
			holder.animationSet = anim;
			animators.put(v, holder);

			v.startAnimation(anim);
		}

		return animator;
	}

	/**
	 * Approximates the spiral between angles from and to with one quadratic curve. The tangent at
	 * each end is estimated by stepping 0.001 rad further along the spiral. The control point is
	 * where the two tangent lines cross, found by solving for t along the start tangent with a 2D
	 * cross product. Parallel tangents make cr zero, so t becomes infinite or NaN.
	 */
	void addArc(Path spiral, PointF startCenter, float width, float height, float from, float to) {
		PointF subP1 = arcPoint(from, startCenter, width, height);
		float p1x = subP1.x;
		float p1y = subP1.y;

		PointF subF2 = arcPoint(from + 0.001f, startCenter, width, height);

		float f2x = subF2.x;
		float f2y = subF2.y;
		PointF subP2 = arcPoint(to, startCenter, width, height);

		float p2x = subP2.x;
		float p2y = subP2.y;
		PointF subF1 = arcPoint(to + 0.001f, startCenter, width, height);
		float f1x = subF1.x;
		float f1y = subF1.y;

		float vx = f1x - p2x;
		float vy = f1y - p2y;
		float wx = f2x - p1x;
		float wy = f2y - p1y;

		float cr = -vy * wx + vx * wy;

		float t = (vx * (p2y - p1y) - (p2x - p1x) * vy) / cr;
		PointF interceptPoint = new PointF(p1x + t * wx, p1y + t * wy);

		// Each segment begins with moveTo, so the path is a chain of separate contours that meet
		// end to end.
		spiral.moveTo(p1x, p1y);
		spiral.quadTo(interceptPoint.x, interceptPoint.y, p2x, p2y);
	}

	/**
	 * Clears the view's animation and cancels the recorded set. The map entry stays until
	 * removeAnimation.
	 */
	@Override
	void cancelAnimation(ShapeFrameView view, boolean wasForced, boolean hidden) {
		super.cancelAnimation(view, wasForced, hidden);
		view.clearAnimation();
		if (animators.containsKey(view)) {
			AnimationSetHolder holder = animators.get(view);
			if (holder.animationSet != null) {
				holder.animationSet.cancel();
			}
		}
	}

	@Override
	public void removeAnimation(View v) {
		// The view ends hidden when the 0x80000000 bit is set and visible otherwise.
		boolean isFading = (getFlags() & 0x80000000) != 0;
		v.setVisibility(isFading ? View.INVISIBLE : View.VISIBLE);
		super.removeAnimation(v);
		if (animators.containsKey(v)) {
			animators.remove(v);
		}
	}

}
