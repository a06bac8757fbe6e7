/*
 * Base for transitions that draw slide bitmaps over a slide's texture view. prepare goes through
 * initialize, which hands the listener, flags, duration, delay and scale to ViewAnimation.init. It
 * also records both bitmaps, the slide view, its transition texture view and its frame. Subclasses
 * add their views to the texture view's parent in start. stop clears fromView and toView before
 * calling the superclass stop.
 */
package com.valroro.presentation.animation;

import android.graphics.Bitmap;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valroro.iphone.CopyableRect;
import com.valroro.presentation.SingleSlideView;

public class TextureTransition extends ViewAnimation implements AnimationListener {

	TextureView textureView;
	View fromView;
	View toView;
	
	Bitmap fromBitmap, toBitmap;
	SingleSlideView slideView;
	protected CopyableRect frame;
	
	public TextureTransition() {
		super();
	}
	
	@Override
	public void start() {
		super.start();
	}

	/**
	 * Empty hook; SplitImageTransition2 overrides it to remove and release its overlay.
	 */
	public void onFinished(ViewAnimation animation, boolean isEndOfAnimation) {

	}
	
	void initialize(AnimationListener view, SingleSlideView slideView, Bitmap fromBitmap, Bitmap toBitmap,
			int flags, float duration, float delay, float scale) {
		super.init(view, flags, duration, delay, scale);

		this.fromBitmap = fromBitmap;
		this.toBitmap = toBitmap;
 
		// slideView must be non-null, since it is dereferenced here and in addImage.
		textureView = slideView.getTransitionTextureView();
		this.slideView = slideView;
		this.frame = slideView.getFrame();
	}
	
	public void prepare(AnimationListener view, SingleSlideView slideView, Bitmap fromBitmap, Bitmap toBitmap,
			int flags, float duration, float delay, float scale) {
		initialize( view, slideView, fromBitmap, toBitmap, flags, duration, delay, scale);
	}
	
	/**
	 * Adds an ImageView of the bitmap, sized width by height, at (x, y) in the parent. Views added
	 * later draw on top.
	 */
	ImageView addImage(FrameLayout parent, Bitmap bitmap, float x, float y, int width, int height) {
		ImageView image = new ImageView(slideView.getContext());
		image.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		parent.addView(image);
		image.setImageBitmap(bitmap);
		image.setX(x);
		image.setY(y);
		return image;
	}

	@Override
	public void stop() {
		fromView = null;
		toView = null;
		super.stop();
	}
}
