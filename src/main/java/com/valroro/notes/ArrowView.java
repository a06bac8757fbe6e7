/*
 * Draws straight lines with optional arrow heads and keeps the head types on the line model.
 * drawBackground takes the first and last points of the model's first path and maps them from
 * fractions of the content rectangle to pixels. It mirrors them when the shape is flipped and
 * hands each end to drawArrowHead. drawArrowHead lays out the head around its end point in an
 * upright frame and turns every corner through rotatePoint. It writes the contour into a shared
 * scratch path and sets the paint style; the caller then draws and empties that path.
 */
package com.valroro.notes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.OffsetPoint;
import com.valroro.o2.formula.LineShape;
import com.valroro.o2.formula.DiagramShape2;
import com.valroro.o2.formula.PathBuilder;
import com.valroro.o2.formula.PathElement;
import com.valroro.o2.formula.ShapeFormat;
import com.valroro.datetime.Constants;
import com.valroro.text.NodeList;

public class ArrowView extends DottedShapeView {
    public ArrowView(Context context) {
        super(context);
    }

    // Rotates dst around center by the angle, then mirrors it across center on the requested axes.
    static OffsetPoint rotatePoint(float angle, OffsetPoint center, OffsetPoint dst, boolean flipHorizontal, boolean flipVertical) {
        // Turns dst around center by angle in y-down coordinates. Example: angle π/2, center
        // (0,0), dst (1,0) gives (0,−1). flipHorizontal and flipVertical then reflect x and y
        // about the center.
        OffsetPoint p = OffsetPoint.of(center.x + (dst.x - center.x) * (float) Math.cos(angle)
                + (dst.y - center.y) * (float) Math.sin(angle),
                center.y - (dst.x - center.x) * (float) Math.sin(angle) + (dst.y - center.y) * (float) Math.cos(angle));
        if (flipHorizontal) {
            float f = p.x - center.x;
            p.x = center.x - f;
        }
        if (flipVertical) {
            float f = p.y - center.y;
            p.y = center.y - f;
        }
        return p;
    }

    /**
     * Gives the point an element ends at: a quadratic curve stores it in its second coordinate
     * pair, a cubic curve in its third, and a line or move in its first. Any other element type
     * yields null, which makes drawBackground skip both heads.
     */
    public static OffsetPoint pointFromElement(PathElement element) {
        switch (element.type) {
            case _ppt_quad_bez_to:
                return OffsetPoint.of((float) element.x2, (float) element.y2);
            case _ppt_cubic_bez_to:
                return OffsetPoint.of((float) element.x3, (float) element.y3);
            case _ppt_line_to:
            case _ppt_move_to:
                return OffsetPoint.of((float) element.x1, (float) element.y1);
            default:
                return null;
        }
    }

    /**
     * Appends one head contour to path and picks the paint style; _as_none and unlisted types
     * leave both path and paint as they are. Before rotation every head is built upright, pointing
     * up in y-down coordinates, with end as its tip or center, length along the line and width
     * across it; rotatePoint then turns each corner about end by angle.
     */
    public static void drawArrowHead(Path path, Paint paint, Constants.ArrowType type, OffsetPoint end, float length, float width, float angle, boolean flipHorizontal, boolean flipVertical) {
        switch (type) {
            case _as_none:
                return;
            case _as_triangle:
                // Tip at end, base corners at length below it and half the width to each side.
                // Example: end (10,10), width 4, length 6 gives corners (12,16) and (8,16) before
                // rotation; the closed contour is filled.
                float mx = end.x + (width / 2.0f);
                float my = end.y + length;
                OffsetPoint a = rotatePoint(angle, end, end, flipHorizontal, flipVertical);
                OffsetPoint b = rotatePoint(angle, end, OffsetPoint.of(mx, my), flipHorizontal, flipVertical);
                OffsetPoint c = rotatePoint(angle, end, OffsetPoint.of(mx - width, my), flipHorizontal, flipVertical);
                path.moveTo(a.x, a.y);
                path.lineTo(b.x, b.y);
                path.lineTo(c.x, c.y);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                break;
            case _as_arrow:
                // Same three points as the triangle, but ordered corner, tip, corner and left
                // open, so stroking draws a chevron without a base.
                mx = end.x + (width / 2.0f);
                my = end.y + length;
                OffsetPoint a1 = rotatePoint(angle, end, OffsetPoint.of(mx, my), flipHorizontal, flipVertical);
                OffsetPoint b1 = rotatePoint(angle, end, end, flipHorizontal, flipVertical);
                OffsetPoint c1 = rotatePoint(angle, end, OffsetPoint.of(mx - width, my), flipHorizontal, flipVertical);
                path.moveTo(a1.x, a1.y);
                path.lineTo(b1.x, b1.y);
                path.lineTo(c1.x, c1.y);
                paint.setStyle(Paint.Style.STROKE);
                break;
            case _as_stealth:
                // A triangle whose base is pulled in to a notch at half the length on the axis,
                // giving four corners; with end (10,10) and length 6 the notch sits at (10,13).
                mx = end.x + (width / 2.0f);
                my = end.y + length;
                float ex = end.x;
                float ey = end.y + (length / 2.0f);
                OffsetPoint a2 = rotatePoint(angle, end, end, flipHorizontal, flipVertical);
                OffsetPoint b2 = rotatePoint(angle, end, OffsetPoint.of(mx, my), flipHorizontal, flipVertical);
                OffsetPoint c2 = rotatePoint(angle, end, OffsetPoint.of(ex, ey), flipHorizontal, flipVertical);
                OffsetPoint d = rotatePoint(angle, end, OffsetPoint.of(mx - width, my), flipHorizontal, flipVertical);
                path.moveTo(a2.x, a2.y);
                path.lineTo(b2.x, b2.y);
                path.lineTo(c2.x, c2.y);
                path.lineTo(d.x, d.y);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                break;
            case _as_diamond:
                // Four corners at half the width and half the length from end, so the diamond is
                // centered on the line's end point rather than tipped at it.
                float hw = width / 2.0f;
                float hl = length / 2.0f;
                OffsetPoint a3 = rotatePoint(angle, end, OffsetPoint.of(end.x - hw, end.y), flipHorizontal, flipVertical);
                OffsetPoint b3 = rotatePoint(angle, end, OffsetPoint.of(end.x, end.y - hl), flipHorizontal, flipVertical);
                OffsetPoint c3 = rotatePoint(angle, end, OffsetPoint.of(hw + end.x, end.y), flipHorizontal, flipVertical);
                OffsetPoint d2 = rotatePoint(angle, end, OffsetPoint.of(end.x, hl + end.y), flipHorizontal, flipVertical);
                path.moveTo(a3.x, a3.y);
                path.lineTo(b3.x, b3.y);
                path.lineTo(c3.x, c3.y);
                path.lineTo(d2.x, d2.y);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                break;
            case _as_oval:
                // A zero-size rectangle at end, inset by minus half the width and half the length,
                // bounds an oval centered on end; only the move-to point goes through rotatePoint.
                ExtRectF rect = ExtRectF.inset(ExtRectF.createRect(end.x, end.y, 0.0f, 0.0f), -(width / 2.0f), -(length / 2.0f));
                OffsetPoint a4 = rotatePoint(angle, end, end, flipHorizontal, flipVertical);
                path.moveTo(a4.x, a4.y);
                path.addOval(rect, Path.Direction.CW);
                paint.setStyle(Paint.Style.FILL);
                break;
            default:
                break;
        }
    }

    /**
     * Takes the model's point list through a DiagramShape2 cast and lets buildPath turn it into
     * the outline within rect.
     */
    @Override
    Path buildShapePath(Canvas canvas, ExtRectF rect, ShapeRenderer layout) {
        NodeList ptList = (NodeList) ((DiagramShape2) this.model).getPoints();
        return buildPath(ptList, rect, layout, canvas);
    }

    /**
     * Writes straight to the model; with no model bound the call does nothing.
     */
    public void setStartArrow(Constants.ArrowType type) {
        LineShape shape = (LineShape) this.model;
        if (shape != null) {
            shape.setStartArrowType(type);
        }
    }

    /**
     * Reports _as_none when no model is bound, otherwise the model's stored type; getEndArrow
     * follows the same rule.
     */
    public Constants.ArrowType getStartArrow() {
        Constants.ArrowType type = Constants.ArrowType._as_none;
        LineShape shape = (LineShape) this.model;
        return shape != null ? shape.getStartArrowType() : type;
    }

    public Constants.ArrowType getEndArrow() {
        Constants.ArrowType type = Constants.ArrowType._as_none;
        LineShape shape = (LineShape) this.model;
        return shape != null ? shape.getEndArrowType() : type;
    }

    public void setEndArrow(Constants.ArrowType type) {
        LineShape shape = (LineShape) this.model;
        if (shape != null) {
            shape.setEndArrowType(type);
        }
    }

    /**
     * Draws heads only, and returns without drawing when neither end has one or when either end
     * point cannot be read from its path element.
     */
    @Override
    void drawBackground(ExtRectF rect, Canvas canvas) {
        LineShape lp = (LineShape) this.model;
        boolean start = hasArrowHead(lp.getStartArrow());
        boolean end = hasArrowHead(lp.getEndArrow());
        if (start || end) {
            // Only the first path of the model is used; its first element supplies the start point
            // and its last element the end point.
            PathBuilder points = (PathBuilder) lp.getPoints().get(0);
            OffsetPoint p1 = pointFromElement(points.getElement(0));
            OffsetPoint p2 = pointFromElement(points.getElement(points.getElementCount() - 1));
            if (p1 != null && p2 != null) {
                Paint paint = GraphicsUtils.getBitmapPaint();
                ShapeFormat shapeFormat = lp.getLineFormat();
                paint.setStrokeWidth(toPixels(shapeFormat.getWidth()));
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.MITER);
                // A high miter limit keeps the sharp tips of stroked chevrons pointed instead of
                // beveled.
                paint.setStrokeMiter(30.0f);
                paint.setColor(GraphicsUtils.colorOf(shapeFormat));
                ExtRectF frame = getContentRect();
                // Model points are fractions of the content rectangle. Example: (0.5, 0.25) in a
                // frame at left 10, top 20, 200 wide and 100 high lands at (110, 45).
                OffsetPoint pa = OffsetPoint.create((p1.x * frame.width()) + frame.left, (p1.y * frame.height()) + frame.top);
                OffsetPoint pb = OffsetPoint.create((p2.x * frame.width()) + frame.left, (p2.y * frame.height()) + frame.top);
                boolean flipHorizontal = lp.isFlippedHorizontally();
                boolean flipVertical = lp.isFlippedVertically();
                // Mirroring about the frame center moves an end to the opposite side: with centerX
                // 110, x 30 becomes 190. The same flags go to drawArrowHead, so each head is also
                // mirrored about its own end.
                if (flipHorizontal) {
                    float cx = frame.centerX();
                    pa.x = (cx - pa.x) + cx;
                    pb.x = cx + (cx - pb.x);
                }
                if (flipVertical) {
                    float cy = frame.centerY();
                    pa.y = (cy - pa.y) + cy;
                    pb.y = cy + (cy - pb.y);
                }
                Path path = GraphicsUtils.getScratchPath();
                float length;
                float width;
                float rot;
                if (start) {
                    // true selects the start end's head size, false the end's; both are converted
                    // to pixels.
                    length = toPixels((double) getHandleHeight(lp, true));
                    width = toPixels((double) getHandleWidth(lp, true));
                    // computeAngle is read in degrees and negated after conversion; with
                    // rotatePoint's formula a positive result then turns the upright head
                    // clockwise on screen, so 90 degrees points it to the right.
                    rot = -((float) Math.toRadians(lp.getStartArrow().computeAngle()));
                    drawArrowHead(path, paint, getStartArrow(), pa, length, width, rot, flipHorizontal, flipVertical);
                    canvas.save();
                    canvas.drawPath(path, paint);
                    canvas.restore();
                    // The scratch path is shared, so it is emptied after each head; otherwise the
                    // end head would be drawn with the start head's contour still in it.
                    path.rewind();
                }
                if (end) {
                    length = toPixels((double) getHandleHeight(lp, false));
                    width = toPixels((double) getHandleWidth(lp, false));
                    rot = -((float) Math.toRadians(lp.getEndArrow().computeAngle()));
                    drawArrowHead(path, paint, getEndArrow(), pb, length, width, rot, flipHorizontal, flipVertical);
                    canvas.save();
                    canvas.drawPath(path, paint);
                    canvas.restore();
                    path.rewind();
                }
            }
        }
    }
}
