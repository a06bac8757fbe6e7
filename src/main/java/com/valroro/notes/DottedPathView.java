/*
 * Draws a dotted line shape that takes no fill and cannot be moved, selected or interacted with.
 * It accepts a touch only when the touch lands on its outline or a control, or continues an active
 * gesture. Its drawing path is built from the line model's points.
 */
package com.valroro.notes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;

import com.valroro.text.NodeList;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.OffsetPoint;
import com.valroro.o2.formula.DiagramShape2;
import com.valroro.o2.formula.LineShape;

/**
 * special view for extended dotted path
 * 
 */
public class DottedPathView extends ArrowView {

	public DottedPathView(Context context) {
		super(context);
		frameType = FrameType._ft_dotted;
		setWillNotDraw(false);
	}

	/**
	 * touchPoints must hold at least one point, or get(0) throws; with a single point, both ends
	 * of the line coincide.
	 */
	@Override
	public Point getMenuAnchor(OffsetPoint cp) {
		// Project the point onto the line between the first and last touch point.
		Point np = GraphicsUtils.closestPoint(touchPoints.get(0).toPoint(),
				touchPoints.get((touchPoints.size() - 1)).toPoint(), cp.toPoint());
		return OffsetPoint.of(np.x, np.y).toPoint();
	}

	@Override
	public float getFillOpacity() {
		// The model must be a DiagramShape2; the opacity of its line format is what this view
		// reports as its fill opacity.
		DiagramShape2 shape = (DiagramShape2) getModel();
		return (float) shape.getLineFormat().getOpacity();
	}

	@Override
	boolean supportsFill() {
		return false;
	}

	@Override
	public boolean canMove() {
		return false;
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public boolean isSpecialStyle() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// hitsControl runs only when hitsOutline declines. Returning false hands the event to
		// views underneath.
		if (hitsOutline(0, event) || hitsControl(event)
				|| isInGesture())
			return super.onTouchEvent(event);
		return false;
	}

	/**
	 * The model must be a LineShape; its points are copied into a new NodeList before being passed
	 * to buildPath.
	 */
	@Override
	Path buildShapePath(Canvas canvas, ExtRectF rect, ShapeRenderer sr) {
		NodeList nodeList = new NodeList();
		nodeList.addAll(((LineShape) model).getPoints());
		return buildPath(nodeList, rect, sr, canvas);
	}
}
