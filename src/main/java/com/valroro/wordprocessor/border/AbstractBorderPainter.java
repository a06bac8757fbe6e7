/*
 * Paints a paragraph's fill and its multi-line borders onto an Android canvas. Coordinates stay in
 * unscaled units until they reach a path, where they are multiplied by scale. A subclass first
 * fills the six BorderSpec fields and the enable flags. configure then turns the given rect into
 * padded bounds plus three outset rects, one per border line. draw paints the fill and each
 * enabled side, and reset clears the per-call state. Every side loop indexes cellRects by line, so
 * configure must run before draw. reset must run before the next configure, because configure only
 * appends rects.
 */
package com.valroro.wordprocessor.border;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.RectF;

import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.ExtRectF;
import com.valroro.o2.formula.CellBorders;
import com.valroro.utils.FillPatternUtils;

import java.util.ArrayList;

public abstract class AbstractBorderPainter {
	protected float scale;
	protected boolean leftEnabled;
	protected boolean topEnabled;
	protected boolean rightEnabled;
	protected boolean bottomEnabled;
	protected boolean leftAltEnabled;
	protected boolean topAltEnabled;
	protected boolean innerLeftEnabled;
	protected boolean innerRightEnabled;
	protected boolean innerBottomEnabled;
	protected boolean outerBottomEnabled;
	protected boolean outerRightEnabled;
	protected boolean topCornerEnabled;
	protected boolean leftCornerEnabled;
	protected boolean bottomCornerEnabled;
	protected float topPadding;
	protected float bottomPadding;
	protected float leftPadding;
	protected float rightPadding;
	protected BoundedRect bounds;
	protected ArrayList<BoundedRect> cellRects = new ArrayList<>(3);
	protected BorderSpec leftSide;
	protected BorderSpec topSide;
	protected BorderSpec rightSide;
	protected BorderSpec bottomSide;
	protected BorderSpec innerTopSide;
	protected BorderSpec innerLeftSide;

	private float scale(float f) {
		return scale * f;
	}

	/**
	 * Maps a line style to a repeating pattern whose lengths are multiples of w; DASHED with w = 2
	 * gives 8 on and 4 off. WAVE and DASH_DOT_STROKED stamp a small path along the line instead.
	 * Any other style yields null, which strokePath draws as a solid line.
	 */
	private static PathEffect createDashEffect(
			BorderPattern.Segment.LineStyle lineStyle, float w) {
		PathEffect r;
		switch (lineStyle) {
		case DOTTED:
			r = new DashPathEffect(new float[] { 2 * w, 2 * w }, 0);
			break;
		case DASH_SMALL_GAP:
			r = new DashPathEffect(new float[] { 4 * w, 1 * w }, 0);
			break;
		case DASHED:
			r = new DashPathEffect(new float[] { 4 * w, 2 * w }, 0);
			break;
		case DOT_DASH:
			r = new DashPathEffect(
					new float[] { 2 * w, 2 * w, 6 * w, 2 * w }, 0);
			break;
		case DOT_DOT_DASH:
			r = new DashPathEffect(new float[] { 2 * w, 2 * w, 2 * w,
					2 * w, 6 * w, 2 * w }, 0);
			break;
		// The zigzag spans x from 0 to waveLength / 1.5, the same distance as the advance, so each
		// stamp ends where the next begins.
		case WAVE: {
			final float waveWidth = 2.5f * w;
			final float waveLength = 5f * w;
			final float f = waveLength / 1.5f;
			Path path = new Path();
			path.moveTo(0, -waveWidth / 1.5f / 2f);
			path.lineTo(waveWidth / 1.5f, waveWidth / 1.5f / 2f);
			path.lineTo(waveLength / 1.5f, -waveWidth / 1.5f / 2f);
			r = new PathDashPathEffect(path, f, 0f, PathDashPathEffect.Style.MORPH);
			break;
		}
		case DASH_DOT_STROKED: {
			Path p = new Path();
			p.moveTo(1 * w, -1 * w);
			p.lineTo(4 * w, -1 * w);
			p.lineTo(2 * w, 1 * w);
			p.lineTo(-1 * w, 1 * w);
			p.lineTo(1 * w, -1 * w);
			p.close();
			p.moveTo(6 * w, -1 * w);
			p.lineTo(13 * w, -1 * w);
			p.lineTo(11 * w, 1 * w);
			p.lineTo(4 * w, 1 * w);
			p.lineTo(6 * w, -1 * w);
			r = new PathDashPathEffect(p, 14 * w, 0f, PathDashPathEffect.Style.MORPH);
			break;
		}
		default:
			r = null;
		}
		return r;
	}

	/**
	 * Grows rect by each side's thickness for the given line. The top falls back to innerTopSide
	 * and the bottom to innerLeftSide when the main side is off, or to zero when neither applies.
	 * leftSide and rightSide are read unconditionally, so both must be set.
	 */
	private BoundedRect outsetBounds(BoundedRect rect, int line) {
		float leftWidth = leftSide.getThickness(line);
		float rightWidth = rightSide.getThickness(line);
		float topWidth = hasTopSide() ? topSide.getThickness(line)
				: hasTopAlt() ? innerTopSide.getThickness(line) : 0f;
		float bottomWidth = hasBottomSide() ? bottomSide.getThickness(line)
				: hasLeftAlt() ? innerLeftSide.getThickness(line) : 0f;
		RectF outset = new RectF(rect.left - leftWidth, rect.top - topWidth,
				rect.right + rightWidth, rect.bottom + bottomWidth);
		return new BoundedRect(outset);
	}
	
	/**
	 * Rewinding lets the shared scratch path start empty for the next border. Clearing the effect
	 * keeps later use of paint from being dashed, but style and anti-alias stay as set here.
	 */
	private static void strokePath(
			Canvas canvas, Paint paint, Path path,
    	float strokeWidth, int color, PathEffect pathEffect) {
    	paint.setStyle(Paint.Style.STROKE);
    	paint.setAntiAlias(true);
    	paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(pathEffect);
        canvas.drawPath(path, paint);
        path.rewind();
        paint.setPathEffect(null);
    }

	private void drawRowEdge(Path path, int line, float y,
			boolean innerLeft, boolean innerRight) {
		// pick the rect counted from the nearer end of the line list
		BoundedRect cellRect = cellRects.get(GraphicsUtils.minInt(line,
				innerLeftSide.getSegmentCount() - 1 - line));
		float rightX = cellRect.right
				+ rightSide.getOffset(GraphicsUtils.minInt(line,
						innerLeftSide.getSegmentCount() - 1 - line));
		float rightX0 = bounds.right + rightSide.getOffset(0);
		float leftX = cellRect.left
				- leftSide.getOffset(GraphicsUtils.minInt(line,
						innerLeftSide.getSegmentCount() - 1 - line));
		float leftX0 = bounds.left - leftSide.getOffset(0);
		float x0Offset = (innerLeft ? leftX : leftX0);
		float x1Offset = (innerRight ? rightX : rightX0);
		GraphicsUtils.moveTo(path, scale(x1Offset), scale(y));
		GraphicsUtils.lineTo(path, scale(x0Offset), scale(y));
	}

	/**
	 * Adds a right-to-left segment at y. A joined end stops at cellRect widened by this line's
	 * offset. Otherwise the end reaches past bounds by the side's scaled width when that side
	 * exists, or stops at bounds when it does not.
	 */
	private void drawCellEdge(
		Path path, int line, BoundedRect cellRect, float y,
		boolean innerLeft, boolean innerRight) {
		float rightX0 = cellRect.right + rightSide.getOffset(line);
		float rightX1 = bounds.right;
		float rightX2 = bounds.right + rightSide.getScaledWidth();
		float leftX0 = cellRect.left - leftSide.getOffset(line);
		float leftX1 = bounds.left;
		float leftX2 = bounds.left - leftSide.getScaledWidth();
		float x0Offset = (innerLeft ? leftX0 : hasLeftSide() ? leftX2 : leftX1);
		float x1Offset = (innerRight ? rightX0 : hasRightSide() ? rightX2 : rightX1);
		GraphicsUtils.moveTo(path, scale(x1Offset), scale(y));
		GraphicsUtils.lineTo(path, scale(x0Offset), scale(y));
	}

	protected static boolean hasSide(BorderSpec spec) {
		return spec != null && spec.getSegmentCount() > 0;
	}

	/**
	 * Two sides form a corner only when both exist, have equal thickness, and share a style
	 * directly or through its mirror.
	 */
	protected static boolean hasCorner(BorderSpec aSide, BorderSpec bSide) {
		return hasSide(aSide) && hasSide(bSide)
				&& (aSide.style == bSide.style || aSide.style == bSide.getMirroredStyle())
				&& aSide.thickness == bSide.thickness;
	}

	private void drawBackground(Canvas canvas, Paint paint) {
		CellBorders bg = getBackground();
		if (bg != null) {
			FillPatternUtils.drawFill(canvas, paint,
					ExtRectF.createRect(scale(bounds.left), scale(bounds.top),
							scale(bounds.width()), scale(bounds.height())), bg,
					-16777216, 0);
		}
	}

	private void drawLeftBorders(Canvas canvas, Paint paint) {
		for (int line = leftSide.getSegmentCount() - 1; line >= 0; line--) {
			BoundedRect oRect = cellRects.get(line);
			// The bottom end meets the bottom side at a bottom-left corner, else the inner-left
			// line when inner-left meets left, else the padded bottom.
			float y0Offset = outerBottomEnabled ? oRect.bottom
					+ bottomSide.getOffset(line)
					: outerRightEnabled ? oRect.bottom
						+ innerLeftSide.getOffset(line) : bounds.bottom;
			float y1Offset = innerLeftEnabled ? oRect.top - topSide.getOffset(line)
					: leftCornerEnabled && line == 0 ? bounds.top
							- innerTopSide.getOffset(innerTopSide
									.getSegmentCount() - 1)
							: bounds.top
									- (leftCornerEnabled ? innerTopSide
											.getTotalWidth() : 0f);
			float w = leftSide.getOffset(line);
			float x = scale(oRect.left - w / 2f);
			Path path = GraphicsUtils.getScratchPath();
			GraphicsUtils.moveTo(path, x, scale(y0Offset));
			GraphicsUtils.lineTo(path, x, scale(y1Offset));
			strokePath(
					canvas, paint, path, scale(w), leftSide
							.getColor(line), createDashEffect(leftSide
							.getSegment(line), w));
		}
	}

	private void drawRightBorders(Canvas canvas, Paint paint) {
		for (int line = rightSide.getSegmentCount() - 1; line >= 0; line--) {
			BoundedRect oRect = cellRects.get(line);
			float y0Offset = innerRightEnabled ? oRect.top
					- topSide.getOffset(line) : bottomCornerEnabled && line == 0 ? bounds.top
					- innerTopSide.getOffset(innerTopSide.getSegmentCount() - 1)
					: bounds.top
							- (bottomCornerEnabled ? innerTopSide.getTotalWidth()
									: 0f);
			float y1Offset = innerBottomEnabled ? oRect.bottom
					+ bottomSide.getOffset(line) : outerRightEnabled ? oRect.bottom
					+ innerLeftSide.getOffset(line) : bounds.bottom;
			float x = oRect.right;
			float w = rightSide.getOffset(line);
			float x1 = scale(x + w / 2f);
			Path path = GraphicsUtils.getScratchPath();
			GraphicsUtils.moveTo(path, x1, scale(y0Offset));
			GraphicsUtils.lineTo(path, x1, scale(y1Offset));
			strokePath(
					canvas, paint, path, scale(w), rightSide
							.getColor(line), createDashEffect(rightSide
							.getSegment(line), w));
		}
	}

	/**
	 * Draws one solid stroke as wide as the gap, beyond the right of bounds by the scaled width
	 * plus half the gap. It runs from the outset bottom, lowered by bottomPadding when enabled, to
	 * the top, raised by topPadding when enabled.
	 */
	private void drawRightCorner(Canvas canvas, Paint paint) {
		float w = rightSide.getScaledWidth() + rightSide.getGapWidth() / 2;
		BoundedRect rect = bounds.copy3();
		rect.inset(-w, -w);
		float x = scale(rect.right);
		float y0Offset = scale(rect.bottom);
		float y1Offset = scale(bounds.top);
		if (hasBottomPadding()) {
			y0Offset += scale(bottomPadding);
		}
		if (hasTopPadding()) {
			y1Offset -= scale(topPadding);
		}
		Path path = GraphicsUtils.getScratchPath();
		GraphicsUtils.moveTo(path, x, y0Offset);
		GraphicsUtils.lineTo(path, x, y1Offset);
		strokePath(canvas, paint, path,
				scale(rightSide.getGapWidth()), -16777216, null);
	}

	private void drawTopBorders(Canvas canvas, Paint paint) {
		for (int line = topSide.getSegmentCount() - 1; line >= 0; line--) {
			BoundedRect oRect = cellRects.get(line);
			float w = topSide.getOffset(line);
			Path path = GraphicsUtils.getScratchPath();
			drawCellEdge(
				path, line, oRect,
				oRect.top - w / 2f,
				innerLeftEnabled,
				innerRightEnabled
			);
			strokePath(
					canvas, paint, path,
					scale(w), topSide.getColor(line),
					createDashEffect(topSide.getSegment(line), w));
		}
	}

	/**
	 * A bottom line's left end joins at a bottom-left corner and its right end at a right-bottom
	 * corner.
	 */
	private void drawBottomBorders(Canvas canvas, Paint paint) {
		for (int line = bottomSide.getSegmentCount() - 1; line >= 0; line--) {
			BoundedRect oRect = cellRects.get(line);
			float w = bottomSide.getOffset(line);
			float y = oRect.bottom + w / 2f;
			Path path = GraphicsUtils.getScratchPath();
			drawCellEdge(
				path, line, oRect, y,
				outerBottomEnabled, innerBottomEnabled
			);
			strokePath(
					canvas, paint, path,
					scale(w), bottomSide.getColor(line),
					createDashEffect(bottomSide.getSegment(line), w));
		}
	}

	/**
	 * Runs from the unpadded left edge to half a gap past the outset right edge, below bounds by
	 * the scaled width plus half the gap.
	 */
	private void drawBottomCorner(Canvas canvas, Paint paint) {
		float w = bottomSide.getScaledWidth() + bottomSide.getGapWidth() / 2;
		BoundedRect rect = bounds.copy3();
		rect.inset(-w, -w);
		float y = scale(rect.bottom);
		float x0Offset = scale(bounds.left);
		float x1Offset = scale(rect.right) + scale(bottomSide.getGapWidth() / 2);
		Path path = GraphicsUtils.getScratchPath();
		GraphicsUtils.moveTo(path, x0Offset, y);
		GraphicsUtils.lineTo(path, x1Offset, y);
		strokePath(canvas, paint, path, scale(bottomSide
				.getGapWidth()), -16777216, null);
	}

	/**
	 * Stands in for the bottom side: each inner-left line sits w / 2 below its rect.
	 */
	private void drawInnerLeftBorders(Canvas canvas, Paint paint) {
		for (int line = innerLeftSide.getSegmentCount() - 1; line >= 0; line--) {
			BoundedRect oRect = cellRects.get(line);
			float w = innerLeftSide.getOffset(line);
			Path path = GraphicsUtils.getScratchPath();
			drawRowEdge(path, line, oRect.bottom + w / 2f,
				outerRightEnabled, topCornerEnabled);
			strokePath(canvas, paint, path,
				scale(w), innerLeftSide.getColor(line),
				createDashEffect(innerLeftSide.getSegment(line), w));
		}
	}

	/**
	 * The enable flags and paddings are not cleared here and must be set again before the next
	 * configure.
	 */
	protected void reset() {
		cellRects.clear();
		leftSide = null;
		topSide = null;
		rightSide = null;
		bottomSide = null;
		innerTopSide = null;
		innerLeftSide = null;
		bounds = null;
	}

	/**
	 * The fill comes first, so borders cover it, and it is painted even without border data. A
	 * bottom side and the inner-left lines are never both drawn.
	 */
	protected void draw(Canvas canvas, Paint paint) {
		drawBackground(canvas, paint);
		if (hasBorderData()) {
			if (hasLeftSide()) {
				drawLeftBorders(canvas, paint);
			}
			if (hasTopSide()) {
				drawTopBorders(canvas, paint);
			}
			if (hasRightSide()) {
				drawRightBorders(canvas, paint);
				if (rightSide.spaced) {
					drawRightCorner(canvas, paint);
				}
			}
			if (hasBottomSide()) {
				drawBottomBorders(canvas, paint);
				if (bottomSide.spaced) {
					drawBottomCorner(canvas, paint);
				}
			} else if (hasLeftAlt()) {
				drawInnerLeftBorders(canvas, paint);
			}
		}
	}

	/**
	 * Each edge moves outward by its side's gap, with the bottom falling back to innerLeftSide's
	 * gap when there is no bottom side. Top and bottom paddings push further out, while left and
	 * right paddings pull in, and the left also moves out by getOverhang. For left 10, gap 2,
	 * overhang 3 and padding 1 this gives 10 - 2 - 3 + 1 = 6.
	 */
	protected void configure(BoundedRect rect, float scale) {
		this.scale = scale;
		this.bounds = rect;
		if (hasBorderData()) {
			float newTop = rect.top
				+ (hasTopSide() ? -topSide.gap : 0f)
				+ (hasTopPadding() ? -topPadding : 0f);
			float newBottom = rect.bottom
				+ (hasBottomSide() ? bottomSide.gap + (hasBottomPadding() ? bottomPadding : 0f)
					: (innerLeftSide != null ? innerLeftSide.gap : 0f) + (hasBottomPadding() ? bottomPadding : 0f));
			float newLeft = rect.left
				-leftSide.gap
				- getOverhang()
				+ leftPadding;
			float newRight = rect.right
				+ rightSide.gap
				-rightPadding;
			this.bounds = new BoundedRect(
				new RectF(newLeft, newTop, newRight, newBottom)
			);
			for (int line = 0; line < 3; line++) {
				cellRects.add(outsetBounds(this.bounds, line));
			}
		}
	}

	protected abstract boolean hasBorderData();
	protected abstract float getOverhang();
	protected abstract CellBorders getBackground();

	protected final boolean needsDrawing() {
		return hasBorderData() || FillPatternUtils.hasFill(getBackground());
	}
	
	/**
	 * Defaults to off; an override turns on topPadding in configure and drawRightCorner.
	 */
	protected boolean hasTopPadding() {
		return false;
	}
	
	protected boolean hasBottomPadding() {
		return false;
	}

	protected boolean hasLeftAlt() {
		return leftAltEnabled;
	}

	protected boolean hasTopAlt() {
		return topAltEnabled;
	}

	protected boolean hasBottomSide() {
		return bottomEnabled;
	}

	protected boolean hasTopSide() {
		return topEnabled;
	}

	protected boolean hasLeftSide() {
		return leftEnabled;
	}

	protected boolean hasRightSide() {
		return rightEnabled;
	}
}
