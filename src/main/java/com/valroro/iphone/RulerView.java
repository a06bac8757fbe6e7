/*
 * Draws a ruler strip: a two-part gradient background with a centred band and border lines, then
 * ticks and numeric labels. The ticks and labels are spread along the length of anchorView and
 * shifted by its position and by the scroll of its FullScrollView parent. The constructor sets the
 * value range, tick spacing and colours, and onDraw paints the background and then the ticks.
 * anchorView must be set before the first draw, since getOrigin and the tick spacing read it. show
 * and hide toggle visibility and play whatever animations subclasses return.
 */
package com.valroro.iphone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.valroro.o2.api.R;

public class RulerView extends ViewGroup {
	protected boolean vertical = false;
	public View anchorView = null;
	protected boolean interactive = false;
	protected double minValue = -1;
	protected double maxValue = -1;
	protected boolean reversed = true;
	protected boolean halfTicks = true;
	protected boolean ticksVisible = true;
	protected boolean showShadow = false;
	protected int labelOffset = 5;
	protected int ticksPerMajor;
	protected int valueStep;
	protected float textSize;
	protected Paint textPaint;
	protected final int textColor;
	protected int activeBandColor;
	protected int startColor;
	protected int midColor;
	protected int endColor;

	public RulerView(Context context) {
		this(context, null);
	}

	public RulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// These assignments replace the field initialisers, so a new ruler covers -5 to 5 with ten
		// ticks per major step and labels in steps of 10.
		setBackgroundColor(Color.TRANSPARENT);
		interactive = true;
		minValue = -5;
		maxValue = 5;
		ticksPerMajor = 10;
		valueStep = 10;
		halfTicks = true;
		ticksVisible = false;
		showShadow = false;
		reversed = false;

		textSize = getResources().getDimensionPixelSize(
				R.dimen.o2__ruler_font_size);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG
				| Paint.SUBPIXEL_TEXT_FLAG);
		textPaint.setTextSize(textSize);

		textColor = getResources().getColor(R.color.o2__ruler_text);
		activeBandColor = getResources().getColor(R.color.o2__ruler_active_band);
		startColor = getResources().getColor(R.color.o2__ruler_start);
		midColor = getResources().getColor(R.color.o2__ruler_mid);
		endColor = getResources().getColor(R.color.o2__ruler_end);

		// ViewGroup skips onDraw by default; this turns it back on.
		setWillNotDraw(false);
		GraphicsUtils.enableSoftwareLayer(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	/**
	 * Starts from the negated scroll of the anchor's FullScrollView parent, if there is one,
	 * before GraphicsUtils applies the anchor's own position. A null anchorView throws here.
	 */
	public PointF getOrigin() {
		PointF result = new PointF(0, 0);

		if (anchorView.getParent() instanceof FullScrollView) {
			FullScrollView v = (FullScrollView) anchorView.getParent();
			result = new PointF(-v.getScrollX(), -v.getScrollY());
		}

		return GraphicsUtils.offsetByViewPosition(result, anchorView);
	}

	/**
	 * The band covers 44% of the cross dimension, centred: a horizontal ruler 50 high gets a band
	 * 22 high from 14 to 36, running its full length.
	 */
	protected RectF computeBandRect(Rect rect) {
		float relativeAnchorLength = 0.44f / 1.0f;
		float bandLength = relativeAnchorLength
				* (vertical ? rect.width() : rect.height());
		float offset = ((vertical ? rect.width() : rect.height()) - bandLength) / 2.0f;
		RectF bandRect = new RectF(vertical ? offset : 0,
				!vertical ? offset : 0, vertical ? offset + bandLength
						: rect.right, vertical ? rect.bottom : offset
						+ bandLength);
		return bandRect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The bounds are the view's position in its parent; drawBackground uses only their width
		// and height.
		Rect rect = new Rect(this.getLeft(), this.getTop(), this.getRight(),
				this.getBottom());

		drawBackground(canvas, rect);
		drawTicks(canvas, rect);
	}

	/**
	 * With three equal colours the strip is a single fill. Otherwise the first half across the
	 * cross axis shades startColor to midColor and the second half midColor to endColor, so a
	 * horizontal ruler 40 high blends over 0 to 20 and then 20 to 40.
	 */
	protected void drawBackground(Canvas canvas, Rect rect) {
		Paint paint = GraphicsUtils.getSolidPaint(startColor);

		if (startColor == midColor && midColor == endColor) {
			canvas.drawRect(0, 0, rect.width(), rect.height(), paint);
		} else {
			paint.setShader(new LinearGradient(0, 0, vertical ? rect.width() / 2 : 0,
					vertical ? 0 : rect.height() / 2, startColor, midColor,
					Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, vertical ? rect.width() / 2 : rect.width(),
					vertical ? rect.height() : rect.height() / 2, paint);

			paint.setShader(new LinearGradient(vertical ? rect.width() / 2 : 0,
					vertical ? 0 : rect.height() / 2, vertical ? rect.width() : 0,
					vertical ? 0 : rect.height(), midColor,
					endColor, Shader.TileMode.CLAMP));
			canvas.drawRect(vertical ? rect.width() / 2 : 0, vertical ? 0 : rect.height() / 2,
					rect.width(), rect.height(),
					paint);
			paint.setShader(null);
		}
		// The band is drawn unless its colour matches all three background colours.
		if (activeBandColor != this.startColor
				|| activeBandColor != this.midColor
				|| activeBandColor != this.endColor) {
			RectF bandRect = getBandRect(rect);
			paint.setColor(activeBandColor);
			canvas.drawRect(bandRect, paint);
		}
		// Stroke width 0 draws one-pixel hairlines along the top and bottom edges.
		paint = GraphicsUtils.getStrokePaint(Color.BLACK, 0);
		canvas.drawLine(0, 0, rect.width(), 0, paint);
		canvas.drawLine(0, rect.height(), rect.width() - 1, rect.height(), paint);
	}

	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}

	protected RectF getActiveBandRect() {
		Rect activeRect = new Rect();
		RectF boundedRect = null;
		if (anchorView != null) {
			anchorView.getHitRect(activeRect);
			boundedRect = new RectF(activeRect.left, activeRect.top,
					activeRect.right, activeRect.bottom);
		}
		return boundedRect;
	}

	protected RectF getBandRect(Rect rect) {
		return computeBandRect(rect);
	}

	protected void drawTicks(Canvas canvas, Rect bounds) {
		RectF activeRect = getActiveBandRect();
		RectF bandRect = computeBandRect(bounds);

		int textColor = this.textColor;

		Paint paint = GraphicsUtils.getBitmapPaint();
		paint.setColor(textColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0);

		float ascent = textPaint.ascent();
		float descent = textPaint.descent();
		float textHeight = descent - ascent;

		int ticksPerMajor = this.ticksPerMajor;
		int ruleStepValue = this.valueStep;
		// The tick count comes from the range: (5 - (-5)) * 10 gives n = 100 intervals and 101
		// ticks, spread over the anchor's extent.
		int n = (int) ((this.maxValue - this.minValue) * ticksPerMajor);
		if (vertical) {
			float height = activeRect.height();
			float originY = getOrigin().y;
			for (int i = 0; i <= n; i++) {
				// index decides where tick i is placed, reversed or not, while isMajor, isHalf and
				// the label still follow i.
				int index = this.reversed ? (n - i) : i;
				boolean isMajor = (i % ticksPerMajor) == 0;
				boolean isHalf = this.halfTicks && (i % 2) == 1;
				float tickY = originY + (float) index / n * height;
				// Major ticks run the full cross size. When halfTicks is on, odd ticks start at
				// 85% and the other minor ticks at 78%, so the half ticks are the shortest.
				float tickStart = (float) (isMajor ? 0.0
						: (isHalf ? 0.85 : 0.78) * getWidth());
				float tickEnd = getWidth() - 1;

				// dark line with a text-coloured line one pixel below it
				paint.setColor(Color.BLACK);
				canvas.drawLine(tickStart, tickY, tickEnd, tickY, paint);
				paint.setColor(textColor);
				canvas.drawLine(tickStart, tickY + 1, tickEnd, tickY + 1,
						paint);
				if (isMajor) {
					// Integer division gives the major step count: for i = 30, 30 / 10 = 3, plus
					// minValue -5 is -2, absolute 2, times 10 gives the label 20. i = 0 gives 50
					// and i = 50 gives 0.
					String text = Integer
							.toString((int) (ruleStepValue
									* Math.abs(i / ticksPerMajor + this.minValue)));

					// ascent is negative, so subtracting it moves the baseline down until the
					// text's top sits at the band top plus the tick position.
					float textY = bandRect.top + tickY - ascent;

					// The shadow is a black copy one pixel lower, drawn first so the coloured text
					// covers it.
					if (this.showShadow) {
						textPaint.setColor(Color.BLACK);
						canvas.drawText(text, 0, 1 + textY, textPaint);
					}

					textPaint.setColor(this.textColor);
					canvas.drawText(text, 1, textY, textPaint);

				}
			}

		} else {
			float mainExtentStart = bandRect.top;
			// Centres the text height inside the band, then turns that top edge into a baseline by
			// subtracting the negative ascent.
			float textOffsetY = mainExtentStart + (bandRect.height() - textHeight)
					/ 2.0f - ascent;
			float width = activeRect.width();
			float originX = getOrigin().x;
			for (int i = 0; i <= n; i++) {
				int index = this.reversed ? (n - i) : i;
				boolean isMajor = (i % ticksPerMajor) == 0;
				boolean isHalf = this.halfTicks && (i % 2) == 1;
				float tickX = originX + (float) index / n * width;
				float tickStart = (float) (isMajor ? 0.0
						: (isHalf ? 0.85 : 0.78) * getHeight());
				float tickEnd = getHeight() - 1;

				// dark line with a text-coloured line one pixel beside it
				paint.setColor(Color.BLACK);
				canvas.drawLine(tickX, tickStart, tickX, tickEnd, paint);
				paint.setColor(textColor);
				canvas.drawLine(tickX + 1, tickStart, tickX + 1, tickEnd,
						paint);
				if (isMajor) {
					String text = Integer
							.toString((int) (ruleStepValue
									* Math.abs(i / ticksPerMajor + this.minValue)));

					// Subtracting a third of the negative ascent nudges the label to the right of
					// its tick.
					float textX = tickX + bandRect.left - ascent / 3.0f;
					if (this.showShadow) {
						textPaint.setColor(Color.BLACK);
						canvas.drawText(text, textX - 1, 1 + textOffsetY,
								textPaint);
					}

					textPaint.setColor(this.textColor);
					canvas.drawText(text, textX, textOffsetY, textPaint);

				}
			}
		}
	}

	protected void setReversed(boolean reversed2) {
		this.reversed = reversed2;
	}

	/**
	 * Acts only when the view is INVISIBLE, so a GONE ruler stays hidden. The animation plays only
	 * if a subclass's getInAnimation returns one.
	 */
	public void show(boolean animate) {
		boolean isHidden = this.getVisibility() == View.INVISIBLE;
		if (isHidden) {
			this.setVisibility(View.VISIBLE);

			Animation animation = getInAnimation();
			if (animate && animation != null) {
				startAnimation(getInAnimation());
			}
		}
	}

	/**
	 * Acts only when the view is VISIBLE, and hides it before starting any out animation a
	 * subclass supplies.
	 */
	public void hide(boolean animate) {
		boolean isVisible = this.getVisibility() == View.VISIBLE;
		if (isVisible) {
			this.setVisibility(View.INVISIBLE);

			Animation animation = getOutAnimation();
			if (animate && animation != null) {
				startAnimation(animation);
			}
		}
	}

	public Animation getInAnimation() {
		return null;
	}

	public Animation getOutAnimation() {
		return null;
	}

}
