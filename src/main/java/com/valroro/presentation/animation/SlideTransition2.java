/*
 * Slides a view along a bouncing curve measured in its own width and height, using a
 * path-following view Animation rather than a ViewPropertyAnimator. animateView builds the path,
 * stores the animation for that view in a map and starts it. The end listener calls
 * removeAnimation, which sets visibility from the reverse bit and drops the entry. cancelAnimation
 * runs the superclass handler, clears the view's animation and cancels any stored one.
 */
package com.valroro.presentation.animation;

import android.graphics.Path;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;

import com.valroro.notes.ShapeFrameView;
import com.valroro.presentation.SingleSlideView;

import java.util.HashMap;

/**
 * Moves the view along a fixed curved path scaled to its size.
 */
public class SlideTransition2 extends DirectionalTransition {
	private HashMap<View, SlideHolder> animations = new HashMap<View, SlideHolder>();
	
	@Override
	public int getFlagMask() {
		return 0xC0000000;
	}

	@Override
	protected ViewPropertyAnimator animateView(final View view) {
		// The parent must be a SingleSlideView, or the cast throws. With no parent, nothing is
		// animated and null is still returned.
		SingleSlideView parent = (SingleSlideView) view.getParent();
		if (parent != null) {
			final boolean isReverse = (getFlags() & 0x80000000) != 0;
			final float w = view.getWidth();
			final float h = view.getHeight();
			// Forward starts the path one view width to the left and one height above the reverse
			// origin; for a 200 by 100 view going forward, startX is -200 and startY is -100.
			final float startX = isReverse ? 0 : -w;
			final float startY = isReverse ? 0 : -h;
			
			Path path = new Path();
			// Each coordinate is a fraction plus a fixed shift of 0.13802 of the width or 0.17245
			// of the height, so every point scales with the view.
			path.moveTo(startX + w * (-0.05625f + 0.13802f), 
						startY + h * (-0.10879f + 0.17245f));
			path.cubicTo(startX + w * (-0.03767f + 0.13802f), 
						 startY + h * (-0.14074f + 0.17245f), 
						 startX + w * (0.02813f + 0.13802f), 
						 startY + h * (-0.17245f + 0.17245f),
						 startX + w * (0.05069f + 0.13802f), 
						 startY + h * (-0.17245f + 0.17245f));
			// This segment drops to a baseline at 0.99977 of the height. Later pairs rise to
			// 0.49977, 0.74699 and 0.87523 and return to the same baseline, giving rightward
			// bounces of shrinking height that end near 0.99965 of the width.
			path.cubicTo(startX + w * (0.19653f + 0.13802f), 
						 startY + h * (-0.17245f + 0.17245f), 
						 startX + w * (0.34618f + 0.13802f), 
						 startY + h * (0.32732f + 0.17245f), 
						 startX + w * (0.34618f + 0.13802f), 
						 startY + h * (0.82732f + 0.17245f));
			path.cubicTo(startX + w * (0.34618f + 0.13802f), 
						 startY + h * (0.57454f + 0.17245f), 
						 startX + w * (0.42101f + 0.13802f), 
						 startY + h * (0.32732f + 0.17245f), 
						 startX + w * (0.49167f + 0.13802f), 
						 startY + h * (0.32732f + 0.17245f));
			path.cubicTo(startX + w * (0.56615f + 0.13802f), 
						 startY + h * (0.32732f + 0.17245f), 
						 startX + w * (0.63698f + 0.13802f), 
						 startY + h * (0.57917f + 0.17245f), 
						 startX + w * (0.63698f + 0.13802f), 
						 startY + h * (0.82732f + 0.17245f));
			path.cubicTo(startX + w * (0.63698f + 0.13802f), 
						 startY + h * (0.70278f + 0.17245f), 
						 startX + w * (0.67483f + 0.13802f), 
						 startY + h * (0.57454f + 0.17245f), 
						 startX + w * (0.71233f + 0.13802f), 
						 startY + h * (0.57454f + 0.17245f));
			path.cubicTo(startX + w * (0.74983f + 0.13802f), 
						 startY + h * (0.57454f + 0.17245f), 
						 startX + w * (0.78715f + 0.13802f), 
						 startY + h * (0.69861f + 0.17245f), 
						 startX + w * (0.78715f + 0.13802f), 
						 startY + h * (0.82732f + 0.17245f));
			path.cubicTo(startX + w * (0.78715f + 0.13802f), 
						 startY + h * (0.76227f + 0.17245f), 
						 startX + w * (0.80573f + 0.13802f), 
						 startY + h * (0.70278f + 0.17245f), 
						 startX + w * (0.82465f + 0.13802f), 
						 startY + h * (0.70278f + 0.17245f));
			path.cubicTo(startX + w * (0.84323f + 0.13802f), 
						 startY + h * (0.70278f + 0.17245f), 
						 startX + w * (0.86163f + 0.13802f), 
						 startY + h * (0.76667f + 0.17245f), 
						 startX + w * (0.86163f + 0.13802f), 
						 startY + h * (0.82732f + 0.17245f)); 
			
			path.moveTo(view.getX(), view.getY());
			
			final PathAnimation pathAnimation = new PathAnimation(path);
			// Duration and start offset come from getDuration and getDelay, truncated to whole
			// milliseconds.
			pathAnimation.setDuration((long) getDuration());
			pathAnimation.setStartOffset((long) getDelay());
			pathAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					removeAnimation(view);
				}
			});
			
			// The view is made visible before the animation starts, in either direction; the
			// reverse case hides it only in removeAnimation.
			view.setVisibility(View.VISIBLE);
			SlideHolder holder = new SlideHolder();
			holder.animation = pathAnimation;
			animations.put(view, holder);
			
			view.startAnimation(pathAnimation);
		}
		
		return null;
	}
	
	@Override
	void cancelAnimation(ShapeFrameView view, boolean cancelAnimation,
			boolean doObjectCleanup) {
		super.cancelAnimation(view, cancelAnimation, doObjectCleanup);
		view.clearAnimation();

		if (animations.containsKey(view)) {
			SlideHolder holder = animations.get(view);
			if (holder.animation != null) {
				holder.animation.cancel();
			}
		}
	}
	
	@Override
	public void removeAnimation(View view) {
		view.setVisibility((getFlags() & 0x80000000) != 0 ? View.INVISIBLE
				: View.VISIBLE);

		// The entry is removed before super.removeAnimation runs.
		if (animations.containsKey(view)) {
			animations.remove(view);
		}

		super.removeAnimation(view);
	}

	private class SlideHolder {
		public PathAnimation animation;
	}
}
