/*
 * An Animation that slides the masks of two MaskedImageViews linearly between start and end
 * offsets. It moves the masks through setMaskOffset and leaves the Transformation untouched.
 */
package com.valroro.presentation.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.valroro.utils.MaskedImageView;

public class SplitAnimation extends Animation {

	private float startX1;
	private float endX1;
	private float startY1;
	private float endY1;

	private float startX2;
	private float endX2;
	private float startY2;
	private float endY2;

	private MaskedImageView leftView;
	private MaskedImageView rightView;
	private float width;
	private float height;

	/**
	 * The values ending in 1 drive leftView's mask, and those ending in 2 drive rightView's.
	 */
	public SplitAnimation(MaskedImageView leftView, MaskedImageView rightView, float startX1, float endX1,
			float startY1, float endY1, float startX2, float endX2, float startY2, float endY2) {
		super();
		this.leftView = leftView;
		this.rightView = rightView;
		this.startX1 = startX1;
		this.endX1 = endX1;
		this.startY1 = startY1;
		this.endY1 = endY1;

		this.startX2 = startX2;
		this.endX2 = endX2;
		this.startY2 = startY2;
		this.endY2 = endY2;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transf) {
		// Linear interpolation per axis, truncated to int. For example, startX1 0, endX1 -200 and
		// interpolatedTime 0.25 give -50.
		int left1X = (int) (startX1 + (endX1 - startX1) * interpolatedTime);
		int left1Y = (int) (startY1 + (endY1 - startY1) * interpolatedTime);
		leftView.setMaskOffset(left1X, left1Y);

		int right1X = (int) (startX2 + (endX2 - startX2) * interpolatedTime);
		int right1Y = (int) (startY2 + (endY2 - startY2) * interpolatedTime);
		rightView.setMaskOffset(right1X, right1Y);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		this.width = width;
		this.height = height;
		super.initialize(width, height, parentWidth, parentHeight);

	}
}
