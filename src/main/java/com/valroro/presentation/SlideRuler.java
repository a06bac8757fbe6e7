/*
 * Extends RulerView with yellow guide lines at the edges of the active frame of the slide view the
 * ruler is anchored to, plus an orange line at its middle. A vertical ruler draws horizontal lines
 * across its width at the frame's top and bottom. A horizontal ruler draws vertical lines at the
 * frame's left and right. The ruler shows and hides with 750 ms fades that keep their final state.
 */
package com.valroro.presentation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.RulerView;
import com.valroro.notes.ShapeFrameView;
import com.valroro.o2.api.R;

/**
 * Ruler
 * 
 * Draws guide lines at the edges and the middle of the active frame of a
 * slide view.
 * 
 */
public class SlideRuler extends RulerView {

	/**
	 * Set to true and not changed in this class, so the middle guide is drawn.
	 */
	private boolean showMidGuide = true;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public SlideRuler(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public SlideRuler(Context context) {
		super(context);
	}

	private void drawGuides(Canvas canvas) {
		Paint bp = GraphicsUtils.getBitmapPaint();
		// Draws only when the anchor is a SingleSlideView that has an active frame.
		if (anchorView != null && anchorView instanceof SingleSlideView) {
			SingleSlideView sv = (SingleSlideView) anchorView;
			ShapeFrameView frame = sv.getActiveFrame();
			if (frame != null) {
				bp.setStrokeWidth(3.0f);
				// The rectangle is relative to the top parent, so the ruler origin is added to
				// place it in ruler coordinates.
				ExtRectF frameRect = frame.getOuterRectRelativeToOfficeTopParent();
				PointF origin = getOrigin();
				bp.setColor(0xffffff00);
				bp.setStyle(Paint.Style.STROKE);
				if (vertical) {
					Path p = new Path();
					float top = origin.y + frameRect.top;
					float bot = origin.y + frameRect.top + frameRect.height();
					p.moveTo(0, top);
					p.lineTo(getWidth(), top);
					p.moveTo(0, bot);
					p.lineTo(getWidth(), bot);
					canvas.drawPath(p, bp);
					// Drawn after the edge lines, with only the paint colour changed.
					if(showMidGuide) {
						float mid = (bot+top)/2;
						p = new Path();
						p.moveTo(0, mid);
						p.lineTo(getWidth(), mid);
						bp.setColor(getResources().getColor(R.color.o2__colourpicker_orange));
						canvas.drawPath(p, bp);
					}
				} else {
					float left = origin.x + frameRect.left;
					float right = origin.x + frameRect.left + frameRect.width();
					Path p = new Path();
					p.moveTo(left, 0);
					p.lineTo(left, getHeight());
					p.moveTo(right, 0);
					p.lineTo(right, getHeight());
					canvas.drawPath(p, bp);
					if(showMidGuide) {
						float mid = (right+left)/2;
						p = new Path();
						p.moveTo(mid, 0);
						p.lineTo(mid, getHeight());
						bp.setColor(getResources().getColor(R.color.o2__colourpicker_orange));
						canvas.drawPath(p, bp);
					}
				}
			}
		}
	}

	@Override
	public Animation getInAnimation() {
		Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		animation.setDuration(750);
		// Keeps the faded-in state after the animation ends.
		animation.setFillAfter(true);
		return animation;
	}

	@Override
	public Animation getOutAnimation() {
		Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		animation.setDuration(750);
		animation.setFillAfter(true);
		return animation;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valroro.iphone.RulerView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Guides are drawn after the base ruler so they appear on top.
		drawGuides(canvas);
	}

}
