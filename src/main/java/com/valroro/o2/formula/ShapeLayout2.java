/*
 * Static geometry helpers over shapes and their parents. getChildAnchor and getScaledSize map a
 * child's position and size into its ConnectorShape parent's scaled space. layoutShape and
 * layoutTextAnchor build on those two to grow bounding extents or to place a text anchor, and
 * rotateVector turns an offset by a connector's angle. isNearVertical decides when width and
 * height trade places. The move, resize and bounds methods write new coordinates back into a shape
 * or its parent. The ancestor walks stop at the first ConnectorShape whose isTerminal() is true.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.NodeHolder;
import com.valroro.datetime.AngleUtils;
import com.valroro.datetime.ArchiveCodec;

/**
 * Shape geometry layout utilities: bounding box calculations,
 * anchor offsets, connector positioning and spatial transforms
 * (rotation, scaling, alignment).
 */
class ShapeLayout2 extends BaseValue
{
	/**
	 * For angles in the near-vertical bands, swaps width and height and shifts left/top so the
	 * center stays put; for example, left 0, top 0, width 100, height 40 becomes left 30, top -30,
	 * width 40, height 100, and the center stays at (50, 20).
	 */
	public static void centerRotatedBox(double rotation, MutableDouble left, MutableDouble top,
		MutableDouble width, MutableDouble height) {
		if (isNearVertical(new MutableDouble(rotation))) {
			// width and height are read before their null checks, so they must be non-null; left
			// and top may be null.
			double halfH = height.getValue() / 2.0;
			double halfW = width.getValue() / 2.0;
			if (left != null) left.setValue(halfW - halfH + left.getValue());
			if (top != null) top.setValue(halfH - halfW + top.getValue());
			double tmp = width.getValue();
			if (width != null) width.setValue(height.getValue());
			if (height != null) height.setValue(tmp);
		}
	}

	/**
	 * Returns an offset of -(size - child size)/2 per axis: always for DrawingAnchor, and only at
	 * nonzero rotation for DrawingProps and PictureShape (the PictureShape branch uses
	 * getLeft/getTop). For example, width 100 with anchor width 60 gives -20. LayoutGroup yields
	 * its own position, and any other type yields (0, 0).
	 */
	public static void getChildOffset(BaseValue data, double width, double height,
		MutableDouble x, MutableDouble y) {
		double px = 0.0;
		double py = 0.0;
		if (data instanceof DrawingAnchor) {
			DrawingAnchor anchor = (DrawingAnchor) data;
			px -= (width - anchor.getWidth())/2.0;
			py -= (height - anchor.getHeight())/2.0;
		} else if (data instanceof DrawingProps) {
			DrawingProps props = (DrawingProps) data;
			double rotation = props.getShape().getRotation();
			if (0.0 != rotation) {
				px -= (width - props.getWidth())/2.0;
				py -= (height - props.getHeight())/2.0;
			}
		} else if (data instanceof PictureShape) {
			PictureShape pict = (PictureShape) data;
			double rotation = pict.getShape().getRotation();
			if (0.0 != rotation) {
				px -= (width - pict.getLeft())/2.0;
				py -= (height - pict.getTop())/2.0;
			}
		} else if (data instanceof LayoutGroup) {
			LayoutGroup child = (LayoutGroup) data;
			Point2 point = child.getPosition();
			px = point.getX();
			py = point.getY();
		}
		if (x != null) x.setValue(px);
		if (y != null) y.setValue(py);
	}

	/**
	 * ox/oy survive as the size only when the parent is not a ConnectorShape, because
	 * getScaledSize keeps its inputs in that case. The box is built around the scaled center.
	 */
	public static void layoutShape(BoolHolder hasOffset, double ox, double oy,
		EngineObject data, MutableDouble x1, MutableDouble x2, MutableDouble x3,
		MutableDouble x4) {
		MutableDouble cx = new MutableDouble(0.0);
		MutableDouble cy = new MutableDouble(0.0);
		MutableDouble width = new MutableDouble(ox);
		MutableDouble height = new MutableDouble(oy);
		getChildAnchor(data, cx, cy);
		getScaledSize(data, width, height);
		double cxValue = cx.getValue();
		double cyValue = cy.getValue();
		double widthValue = width.getValue();
		double heightValue = height.getValue();
		double offsetX = cxValue + widthValue/2.0;
		double offsetY = cyValue + heightValue/2.0;
		// swap width and height unless the shape is rotated near vertical
		if (!isRotatedVertical(data)) {
			double tmp = widthValue;
			widthValue = heightValue;
			heightValue = tmp;
		}
		// After the conditional swap, the horizontal span uses the original width unless the shape
		// is near vertical; for example, center (50, 20) with size 100x40 and no rotation gives
		// left 0, top 0, right 100, bottom 40.
		double left = offsetX - heightValue/2.0;
		double top = offsetY - widthValue/2.0;
		double right = left + heightValue;
		double bottom = top + widthValue;
		// The first call, with the flag true, seeds x1/x2 and clears the flag; later calls merge
		// through combineFirst, while x3/x4 always merge through combineSecond, so repeated calls
		// accumulate one extent over many shapes. hasOffset must be non-null.
		if (hasOffset.getValue()) {
			if (x1 != null) x1.setValue(left);
			if (x2 != null) x2.setValue(top);
			if (hasOffset != null) hasOffset.setValue(false);
		} else {
			if (x1 != null) x1.setValue(MathUtil.combineFirst(x1.getValue(), left));
			if (x2 != null) x2.setValue(MathUtil.combineFirst(x2.getValue(), top));
		}
		if (x3 != null) x3.setValue(MathUtil.combineSecond(x3.getValue(), right));
		if (x4 != null) x4.setValue(MathUtil.combineSecond(x4.getValue(), bottom));
	}

	/**
	 * Climbs from holder's node through non-terminal ConnectorShape ancestors. Outputs the size of
	 * the outermost one reached, and leaves x1/x2 untouched if there is none. holder is read
	 * before its null check, so it must be non-null, and it ends at the node that stopped the
	 * walk.
	 */
	public static void findPrecedingChild(MutableDouble x1, MutableDouble x2,
		NodeHolder holder) {
		ConnectorShape result = null;
		BaseValue parent = holder.getNode();
		// walk up through the non-terminal connector ancestors
		while (parent != null && parent instanceof ConnectorShape) {
			ConnectorShape connector = (ConnectorShape) parent;
			if (connector.isTerminal()) {
				break;
			}
			result = connector;
			parent = connector.getParent();
		}
		if (result != null) {
			if (x1 != null) x1.setValue(result.getWidth());
			if (x2 != null) x2.setValue(result.getHeight());
		}
		if (holder != null) holder.setNode(parent);
	}

	/**
	 * Turns the target rectangle into left/top deltas from the current position, relocates by
	 * those deltas plus insets, and sets the extent from absolute x2/y2 plus insets. It then
	 * reports the new position and scaled size to any handler before refresh. data is cast to
	 * ConnectorShape unconditionally.
	 */
	public static void applyBounds(DiagramShape2 data, double x1, double y1, double x2,
		double y2) {
		Point2 shapePos = data.getPosition();
		double shapeWidth = data.getWidth();
		double shapeHeight = data.getHeight();
		double left = x1 - shapePos.getX();
		double top = y1 - shapePos.getY();
		double right = x2 - (shapePos.getX() + shapeWidth);
		double bottom = y2 - (shapePos.getY() + shapeHeight);
		MutableDouble inLeft = new MutableDouble(0.0);
		MutableDouble inTop = new MutableDouble(0.0);
		MutableDouble inRight = new MutableDouble(0.0);
		MutableDouble inBottom = new MutableDouble(0.0);
		data.getInsets(inLeft, inTop, inRight, inBottom);
		ConnectorShape seq = (ConnectorShape) data;
		seq.relocate(left + inLeft.getValue(), top + inTop.getValue());
		seq.setExtent(x2 + inRight.getValue(), y2 + inBottom.getValue());
		ShapeHandler handler = data.getHandler();
		if (handler != null) {
			Point2 loc = data.getPosition();
			handler.setBounds(data, loc.getX(), loc.getY());
			handler.setDimensions(data, data.getScaledWidth(), data.getScaledHeight());
		}
		if (shapePos != null) shapePos.release();
		data.refresh();
	}

	/**
	 * With a ConnectorShape parent, multiplies the incoming x1/x2 by the scales of the
	 * non-terminal connectors above that parent, leaving out the parent itself. For example,
	 * ancestor scales 2 and 1.5 turn 10 into 30. With any other parent, both outputs become 0.
	 */
	public static void getGroupScale(EngineObject shape, MutableDouble x1, MutableDouble x2) {
		double scaleX = 0.0;
		double scaleY = 0.0;
		{
			double sx = 1.0;
			double sy = 1.0;
			BaseValue parent = shape.getParent();
			if (null != parent && parent instanceof ConnectorShape) {
				parent = ((ConnectorShape) parent).getParent();
				while (null != parent && parent instanceof ConnectorShape) {
					ConnectorShape ancestor = (ConnectorShape) parent;
					if (ancestor.isTerminal()) {
						break;
					}
					sx *= ancestor.getScaleX();
					sy *= ancestor.getScaleY();
					parent = ancestor.getParent();
				}
				scaleX = x1.getValue() * sx;
				scaleY = x2.getValue() * sy;
			}
		}
		if (x1 != null) x1.setValue(scaleX);
		if (x2 != null) x2.setValue(scaleY);
	}

	/**
	 * x3/x4 start as the shape's size and holder starts at its parent. A DrawingAnchor parent
	 * leaves every term at 0, so the anchor is (0, 0); otherwise the shape position is used.
	 */
	public static void layoutTextAnchor(EngineObject shape, MutableDouble x1, MutableDouble x2,
		MutableDouble x3, MutableDouble x4, NodeHolder holder) {
		double offX = 0.0;
		double offY = 0.0;
		double preX = 0.0;
		double preY = 0.0;
		double centerX = 0.0;
		double centerY = 0.0;
		if (x3 != null) x3.setValue(shape.getWidth());
		if (x4 != null) x4.setValue(shape.getHeight());
		BaseValue parent = shape.getParent();
		if (holder != null) holder.setNode(parent);
		if (!(parent instanceof DrawingAnchor)) {
			Point2 shapePos = shape.getPosition();
			preX = shapePos.getX();
			preY = shapePos.getY();
			if (null != parent && parent instanceof ConnectorShape) {
				ConnectorShape connector = (ConnectorShape) parent;
				MutableDouble tmpX = new MutableDouble(0.0);
				MutableDouble tmpY = new MutableDouble(0.0);
				// For a non-terminal connector, the group-scaled anchor is made relative to the
				// connector center, rotated, and then shifted back by half the connector size plus
				// its origin, unless the grandparent is a DrawingAnchor. For example, base 10,
				// shape width 20 and connector width 100 give preX -30 and offX 50, so with no
				// rotation layoutX is 50 - 30 - 10 = 10.
				if (!connector.isTerminal()) {
					getChildAnchor(shape, tmpX, tmpY);
					getGroupScale(shape, tmpX, tmpY);
					double baseX = tmpX.getValue();
					double baseY = tmpY.getValue();
					centerX = shape.getWidth() / 2.0;
					centerY = shape.getHeight() / 2.0;
					double anchorX = connector.getWidth();
					double anchorY = connector.getHeight();
					preX = baseX + centerX - anchorX/2.0;
					preY = baseY + centerY - anchorY/2.0;
					offX = anchorX / 2.0;
					offY = anchorY / 2.0;
					BaseValue grandParent = connector.getParent();
					if (!(grandParent instanceof DrawingAnchor)) {
						Point2 grandPos = connector.getOrigin();
						offX += grandPos.getX();
						offY += grandPos.getY();
						if (grandPos != null) grandPos.release();
					}
					MutableDouble vx = new MutableDouble(preX);
					MutableDouble vy = new MutableDouble(preY);
					rotateVector(shape, connector, vx, vy);
					preX = vx.getValue();
					preY = vy.getValue();
					// This replaces x3/x4 with the outermost non-terminal connector's size,
					// starting the walk from the parent stored in holder above.
					findPrecedingChild(x3, x4, holder);
				}
			}
		}
		double layoutX = offX + preX - centerX;
		double layoutY = offY + preY - centerY;
		if (x1 != null) x1.setValue(layoutX);
		if (x2 != null) x2.setValue(layoutY);
	}

	/**
	 * Rotates (x1, y1) about the origin by the connector's normalized angle, keeping its length
	 * and rebuilding the polar angle from arcsin. A flipped connector reverses the rotation and
	 * mirrors the result. At zero angle, only the components are negated for flipH/flipV. A
	 * zero-length vector is returned unchanged.
	 */
	public static void rotateVector(EngineObject shape, ConnectorShape preceding,
		MutableDouble x1, MutableDouble x2) {
		double rx = x1.getValue();
		double ry = x2.getValue();
		double rotation = preceding.getAngle();
		if (0.0 != rotation) {
			double rotationVal = preceding.normalizeAngle(rotation);
			double length = MathUtil.sqrt(rx*rx + ry*ry);
			if (0.0 != length) {
				double angle = MathUtil.arcsin(x2.getValue()/length);
				// arcsin covers only -π/2..π/2, so the sign branches extend it to the full circle;
				// for example, (-1, 1) gives arcsin(1/√2) = π/4, which becomes 3π/4.
				if (0.0 > rx && 0.0 > ry) {
					angle = 3.14159265358979 - angle;
				} else if (0.0 > ry) {
					angle += 6.28318530717958;
				} else if (0.0 > rx) {
					angle = 3.14159265358979 - angle;
				}
				double rotVal = rotationVal;
				if (preceding.isFlipped()) {
					rotVal = 6.28318530717958 - rotVal;
				}
				angle += rotVal;
				angle = AngleUtils.normalizeRadians(angle, true);
				if (preceding.isFlipped()) {
					// Both branches reflect the angle across the vertical axis, reduced into
					// 0..2π.
					if (3.14159265358979 < angle) {
						angle = 9.42477796076937 - angle;
					} else {
						angle = 3.14159265358979 - angle;
					}
				}
				rx = MathUtil.cos(angle)*length;
				ry = MathUtil.sin(angle)*length;
			}
		} else {
			if (preceding.isFlipH()) rx *= -1.0;
			if (preceding.isFlipV()) ry *= -1.0;
		}
		if (x1 != null) x1.setValue(rx);
		if (x2 != null) x2.setValue(ry);
	}

	/**
	 * Rotates only the top-left and bottom-right corners of data about the center of (x, y, w, h),
	 * then orders them so the stored width and height are non-negative. For example, square (0, 0,
	 * 10, 10) at π/2 about its own center maps to (10, 0) and (0, 10), which order back to 0, 0,
	 * 10, 10.
	 */
	public static void rotateRectangle(RotatableRect data, double angle, double x, double y,
		double w, double h) {
		double cx = x + w/2.0;
		double cy = y + h/2.0;
		double left = data.getX();
		double top = data.getY();
		double a = left - cx;
		double b = top - cy;
		double x1 = MathUtil.cos(angle)*a - MathUtil.sin(angle)*b;
		double y1 = a*MathUtil.sin(angle) + b*MathUtil.cos(angle);
		x1 += cx;
		y1 += cy;
		a = left + data.getWidth() - cx;
		b = top + data.getHeight() - cy;
		double x2 = MathUtil.cos(angle)*a - MathUtil.sin(angle)*b;
		double y2 = a*MathUtil.sin(angle) + b*MathUtil.cos(angle);
		x2 += cx;
		y2 += cy;
		// After these swaps, x1/y1 hold the larger coordinates and x2/y2 the smaller.
		if (!(x2 < x1)) {
			double tmp = x2;
			x2 = x1;
			x1 = tmp;
		}
		if (!(y2 < y1)) {
			double tmp = y2;
			y2 = y1;
			y1 = tmp;
		}
		double w1 = x1 - x2;
		double h1 = y1 - y2;
		data.setPosition(x2, y2);
		data.setSize(w1, h1);
	}

	/**
	 * Normalizes the caller's value in place, then returns true for [π/4, 3π/4) or [5π/4, 7π/4).
	 * For example, π/2 is true, π is false, and -π/2 becomes 3π/2, which is true. angle must be
	 * non-null.
	 */
	public static boolean isNearVertical(MutableDouble angle) {
		boolean rotated = false;
		// normalize to the range [0, 2*pi)
		while(angle.getValue() < 0.0) {
			if (angle != null) angle.setValue(6.28318530717958 + angle.getValue());
		}
		while(angle.getValue() >= 6.28318530717958) {
			if (angle != null) angle.setValue(-6.28318530717958 + angle.getValue());
		}
		if ((angle.getValue() >= 0.7853981633974475) && (angle.getValue() < 1.570796326794895 + 0.7853981633974475)) {
			rotated = true;
		} else if ((angle.getValue() >= 3.14159265358979 + 0.7853981633974475) &&
			(angle.getValue() < 0.7853981633974475 + (1.570796326794895 + 3.14159265358979))) {
			rotated = true;
		}
		return rotated;
	}

	public static boolean isRotatedVertical(EngineObject shape) {
		double rotation = shape.getRotation();
		// A fresh holder keeps the normalization from touching anything the shape owns.
		return isNearVertical(new MutableDouble(rotation));
	}

	/**
	 * The result depends on the parent type, and it returns false with nothing changed for a null
	 * or other parent. DrawingAnchor moves to (x1, y1). DrawingProps shifts its left/top by the
	 * deltas and moves its right/bottom edges by the edge deltas; for example, left 10, width 50,
	 * deltas 2 and 3 give left 12 and width 3 + 60 - 12 = 51. PictureShape translates the shape by
	 * the span (x2-x1, y2-y1).
	 */
	public static boolean moveShape(EngineObject shape, double x1, double y1, double x2,
		double y2) {
		Point2 shapePos = shape.getPosition();
		double shapeWidth = shape.getWidth();
		double shapeHeight = shape.getHeight();
		double left = x1 - shapePos.getX();
		double top = y1 - shapePos.getY();
		double right = x2 - (shapePos.getX() + shapeWidth);
		double bottom = y2 - (shapePos.getY() + shapeHeight);
		MutableDouble inLeft = new MutableDouble(0.0);
		MutableDouble inTop = new MutableDouble(0.0);
		MutableDouble inRight = new MutableDouble(0.0);
		MutableDouble inBottom = new MutableDouble(0.0);
		shape.getInsets(inLeft, inTop, inRight, inBottom);
		boolean result = false;
		BaseValue parent = shape.getParent();
		if (parent != null) {
			if (parent instanceof DrawingAnchor) {
				((DrawingAnchor) parent).moveTo(x1, y1);
				shape.refresh();
				result = true;
			} else if (parent instanceof DrawingProps) {
				DrawingProps pictProps = (DrawingProps) parent;
				int index = pictProps.getIndex();
				double oldX = pictProps.getLeft();
				double oldY = pictProps.getTop();
				pictProps.setBounds(index, oldX + left, oldY + top,
					right + (pictProps.getWidth() + oldX) - (oldX + left),
					pictProps.getHeight() + oldY + bottom - (oldY + top));
				result = true;
			} else if (parent instanceof PictureShape) {
				PictureShape image = (PictureShape) parent;
				shape.translate(x2 - x1, y2 - y1);
				image.setLeft(x2 - x1);
				image.setTop(y2 - y1);
				result = true;
			}
		}
		if (shapePos != null) shapePos.release();
		if (result) {
			shape.refresh();
		}
		return result;
	}

	/**
	 * Does the same center-preserving swap as centerRotatedBox, with (x1, y1) as the origin and
	 * (x2, y2) as the size.
	 */
	public static void alignRotatedBox(double angle, MutableDouble x1, MutableDouble y1,
		MutableDouble x2, MutableDouble y2) {
		if (isNearVertical(new MutableDouble(angle))) {
			double halfW = y2.getValue() / 2.0;
			double halfH = x2.getValue() / 2.0;
			if (x1 != null) x1.setValue(x1.getValue() + (halfH - halfW));
			if (y1 != null) y1.setValue(y1.getValue() + (halfW - halfH));
			double tmp = x2.getValue();
			if (x2 != null) x2.setValue(y2.getValue());
			if (y2 != null) y2.setValue(tmp);
		}
	}

	/**
	 * Only FreeformShapes whose geometry names none of the four listed presets are marked invalid;
	 * every other shape is left as is.
	 */
	public static void clearCustomGeometry(EngineObject shape) {
		if (shape instanceof FreeformShape) {
			FreeformShape freeform = (FreeformShape) shape;
			if (!ArchiveCodec.equalsText(freeform.getGeometry(), "roundRect") && !ArchiveCodec.equalsText(freeform.getGeometry(), "rect") && !ArchiveCodec.equalsText(freeform.getGeometry(), "triangle") && !ArchiveCodec.equalsText(freeform.getGeometry(), "rtTriangle")) {
				freeform.setValid(false);
			}
		}
	}

	/**
	 * Sets the location from x1/y1 plus the left/top insets. The extent comes from x2/y2 plus the
	 * right/bottom insets, except for LayoutGroup. Only a DiagramShape2 with a handler reports its
	 * position and scaled size and is refreshed here.
	 */
	public static void resizeShape(EngineObject shape, double x1, double y1, double x2,
		double y2) {
		Point2 shapePos = shape.getPosition();
		double shapeWidth = shape.getWidth();
		double shapeHeight = shape.getHeight();
		double left = x1 - shapePos.getX();
		double top = y1 - shapePos.getY();
		double right = x2 - (shapePos.getX() + shapeWidth);
		double bottom = y2 - (shapePos.getY() + shapeHeight);
		MutableDouble inLeft = new MutableDouble(0.0);
		MutableDouble inTop = new MutableDouble(0.0);
		MutableDouble inRight = new MutableDouble(0.0);
		MutableDouble inBottom = new MutableDouble(0.0);
		shape.getInsets(inLeft, inTop, inRight, inBottom);
		shape.setLocation(x1 + inLeft.getValue(), y1 + inTop.getValue());
		if (!(shape instanceof LayoutGroup)) {
			shape.setExtent(x2 + inRight.getValue(), y2 + inBottom.getValue());
		}
		ShapeHandler handler = shape instanceof DiagramShape2 ? ((DiagramShape2) shape).getHandler() : null;
		if (handler != null) {
			Point2 loc = shape.getPosition();
			handler.setSize((DiagramShape2) shape, loc.getX(), loc.getY());
			handler.setOffset((DiagramShape2) shape, shape.getScaledWidth(), shape.getScaledHeight());
			shape.refresh();
		}
		if (shapePos != null) shapePos.release();
	}

	/**
	 * Without a ConnectorShape parent, returns the raw position. Otherwise it scales the child
	 * center's offset from the parent center and subtracts half the scaled size, swapping the
	 * scale axes when near vertical; the +x and -x terms cancel. For example, pos (30, 10), size
	 * 20x10, center (50, 20), sx 2, sy 1 gives (-40, -10).
	 */
	public static void getChildAnchor(EngineObject shape, MutableDouble x1, MutableDouble y1) {
		Point2 pos = shape.getPosition();
		double posX = pos.getX();
		double posY = pos.getY();
		BaseValue data = shape.getParent();
		if (data != null && data instanceof ConnectorShape) {
			ConnectorShape parent = (ConnectorShape) data;
			Point2 parentPos = parent.getPosition();
			double x = parentPos.getX();
			double y = parentPos.getY();
			Point2 parentCenter = parent.getCenter();
			double centerX = parentCenter.getX();
			double centerY = parentCenter.getY();
			double sx = parent.getScaleX();
			double sy = parent.getScaleY();
			double swapW = shape.getScaledWidth()/2.0;
			double swapH = shape.getScaledHeight()/2.0;
			double offsetX = posX + swapW;
			double offsetY = posY + swapH;
			if (isRotatedVertical(shape)) {
				posX = sx*(offsetX - centerX) + x - swapW*sy - x;
				posY = sy*(offsetY - centerY) + y - swapH*sx - y;
			} else {
				posX = sx*(offsetX - centerX) + x - swapW*sx - x;
				posY = sy*(offsetY - centerY) + y - swapH*sy - y;
			}
		}
		if (x1 != null) x1.setValue(posX);
		if (y1 != null) y1.setValue(posY);
	}

	/**
	 * Without a ConnectorShape parent, the inputs pass through unchanged. Otherwise the scaled
	 * size is multiplied by the parent scale, with the axes swapped when near vertical; for
	 * example, 20x10 with sx 2 and sy 3 gives 40x30, or 60x20 near vertical.
	 */
	public static void getScaledSize(EngineObject shape, MutableDouble x1, MutableDouble y1) {
		double tmpW = x1.getValue();
		double tmpH = y1.getValue();
		BaseValue data = shape.getParent();
		if (data != null && data instanceof ConnectorShape) {
			ConnectorShape parent = (ConnectorShape) data;
			double scaleX = parent.getScaleX();
			double scaleY = parent.getScaleY();
			double shapeWidth = shape.getScaledWidth();
			double shapeHeight = shape.getScaledHeight();
			if (isRotatedVertical(shape)) {
				tmpW = shapeWidth * scaleY;
				tmpH = shapeHeight * scaleX;
			} else {
				tmpW = shapeWidth * scaleX;
				tmpH = shapeHeight * scaleY;
			}
		}
		if (x1 != null) x1.setValue(tmpW);
		if (y1 != null) y1.setValue(tmpH);
	}
}
