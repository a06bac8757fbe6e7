/*
 * Flips from the outgoing slide snapshot to the incoming one using two FlipTransformation
 * animations on ImageView overlays placed over the hidden slide. The outgoing image first turns
 * edge-on. When that ends, the incoming image is shown and turns back to face the viewer, and only
 * the end of this second half reports completion. stop() removes the overlays and shows the slide
 * again, so it must follow start().
 */
package com.valroro.presentation.animation;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FlipEffect extends TextureTransition {

	private ImageView previousImage;
	private ImageView nextImage;

	@Override
	public int getFlagMask() {
		return 0x5;
	}
	
	@Override
    public int getExtraFlags() {
        return 0x200;
    }

	@Override
	public void start() {
		FrameLayout view = (FrameLayout) textureView.getParent();
		frame = slideView.getFrame();

		slideView.setVisibility(View.INVISIBLE);

		int x = (int) frame.left;
		int y = (int) frame.top;
		int w = (int) frame.right;
		int h = (int) frame.bottom;

		// The same frame size sets the overlays' layout and the rotation pivot: x at the right
		// edge or 0, y at half the height.
		int width = (int) frame.width();
		int height = (int) frame.height();

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) frame.width(), (int) frame.height());

		nextImage = new ImageView(slideView.getContext());
		nextImage.setLayoutParams(params);
		view.addView(nextImage);
		nextImage.setImageBitmap(toBitmap);
		nextImage.setX(x);
		nextImage.setY(y);

		previousImage = new ImageView(slideView.getContext());
		previousImage.setLayoutParams(params);
		// Added last, so the outgoing image is drawn above the incoming one.
		view.addView(previousImage);
		previousImage.setImageBitmap(fromBitmap);
		previousImage.setX(x);
		previousImage.setY(y);

		// Scales the depth offset by screen density: with height 400 and density 2, the Z offset
		// is 400 * 2 / 8 = 100.
		float density = view.getContext().getResources().getDisplayMetrics().density;

		// Flag 0x1 selects the yaw direction and the pivot edge (right edge when set)
		boolean clockwise = ((getFlags() & 0x1) != 0);

		// from back to front
		final FlipTransformation flipOut = new FlipTransformation(
				clockwise, -90, 0, 10, clockwise ? (float) width : 0.f,
				height / 2.f, 0.f, height * density / 8, false);
		// Each half gets half the total, for example 400 ms each for a duration of 800 ms.
		flipOut.setDuration((long) (getDuration() / 2.f));
		
		final FlipEffect effect = this;
		flipOut.setAnimationListener(new Animation.AnimationListener() {
    		@Override
    		public void onAnimationStart(Animation animation) {}

    		@Override
    		public void onAnimationEnd(Animation animation) {
    			effect.onFinished(effect, true);
    		}

    		@Override
    		public void onAnimationRepeat(Animation animation) {}
    	});

		// With reverse set, the angle holds at 0 for the first quarter while the offsets ramp in,
		// then climbs to 90 over the rest; at time 0.625 it is 90 * 0.375 * 4 / 3 = 45 degrees.
		final FlipTransformation flipIn = new FlipTransformation(
				clockwise, 0, 90, 10, clockwise ? (float) width : 0.f,
				height / 2.f, 0.f, height * density / 8, true);
		flipIn.setDuration((long) (getDuration() / 2.f));
		flipIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hand-off at the edge-on point: the incoming image appears and turns from -90 to
				// 0 while the outgoing one is hidden.
				nextImage.setVisibility(View.VISIBLE);
				nextImage.startAnimation(flipOut);
				previousImage.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		slideView.resetGestureState();
		// Kept hidden until the first half ends, so only the outgoing image is seen turning.
		nextImage.setVisibility(View.INVISIBLE);
		previousImage.startAnimation(flipIn);
	}

	@Override
	public void onFinished(ViewAnimation transitionListener,
			boolean completed) {
		// Unlike stop(), this leaves the overlays and the hidden slide in place and only forwards
		// the result.
		listener.onFinished(transitionListener, completed);
	}

	@Override
	public void stop() {
		FrameLayout view = (FrameLayout) textureView.getParent();
		slideView.setVisibility(View.VISIBLE);
		view.removeView(previousImage);
		view.removeView(nextImage);
		super.stop();
	}
}
