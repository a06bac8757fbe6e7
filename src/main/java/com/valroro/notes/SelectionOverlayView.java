/*
 * Draws the selection decorations of each active root frame of a page over that page: a dashed
 * blue border, a rotation pin with a round handle above the frame, shaded adjustor handles, and an
 * angle label while the frame rotates. onDraw rotates the canvas around each frame's centre before
 * drawing the border and handles, so they turn with the frame. The angle label is drawn after
 * restore, so it stays upright. Sizes come from dimension resources read once in the constructor,
 * then each is divided by the frame's zoom scale when drawn. For example, a 12 px radius at scale
 * 2 draws as 6.
 */
package com.valroro.notes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import com.valroro.iphone.BubblePosition;
import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.ModelPoint;
import com.valroro.iphone.OffsetPoint;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.DiagramShape2;
import com.valroro.o2.formula.ShapeAdjustor;
import com.valroro.text.ArrayValue;
import com.valroro.utils.ViewLayoutUtils;

/**
 * Draws the selection frame, the handles and the rotation angle of the page's
 * active frames.
 */
public class SelectionOverlayView extends View {
    /**
     * The page supplies activeFrames and decides which adjustors are adjustor handles and which
     * are corner handles.
     */
    final ShapeFrameView page;
    final float handleRadius, rotationPinLength, strokeThickness, groupBorderThickness, borderThickness, angleTextSize,
            angleTextPadding;

    SelectionOverlayView(Context cx, ShapeFrameView page) {
        super(cx);
        setWillNotDraw(false);
        this.page = page;
        Resources res = getResources();
        handleRadius = res.getDimension(R.dimen.o2__selection_handle_radius);
        rotationPinLength = res.getDimension(R.dimen.o2__rotation_handle_pin_length);
        strokeThickness = res.getDimension(R.dimen.o2__selection_handle_stroke_thickness);
        groupBorderThickness = res.getDimension(R.dimen.o2__default_frame_group_border_thickness);
        borderThickness = res.getDimension(R.dimen.o2__default_frame_border_thickness);
        // The angle text size and padding use getDimensionPixelSize, so they are rounded to whole
        // pixels, while the other sizes keep fractions.
        angleTextSize = res.getDimensionPixelSize(R.dimen.o2__rotation_angle_text_size);
        angleTextPadding = res.getDimensionPixelSize(R.dimen.o2__rotation_angle_text_padding);
    }

    /**
     * Get an adjustor handle's location in the page coordinate space.
     * 
     * @param cf
     *            the child frame of the page.
     * @param adjustor
     *            the adjustor whose handle is located.
     * @return the handle point's center in the root view's coordinate system,
     *         with the frame rect offset added in.
     */
    private OffsetPoint handlePointFor(ShapeFrameView cf, ShapeAdjustor adjustor) {
        // The handle centre comes in model units and is converted to pixels by the child frame. It
        // is then shifted by the child's origin inside its top-level group view.
        ModelPoint handlePoint = ShapeFrameView.getHandleCenter(adjustor);
        OffsetPoint viewOffset = OffsetPoint.create(cf.toPixels(handlePoint.x),
                cf.toPixels(handlePoint.y));
        // Offset by the frame origin of the subview.
        OffsetPoint offset = ((ChartGroupView) cf.getTopLevelView()).getChildFrameOrigin(cf);
        viewOffset.offset(offset.x, offset.y);
        return viewOffset;
    }

    private void drawHandle(Context cx, Canvas canvas, OffsetPoint pos, ShapeAdjustor adjustor) {

        Resources res = cx.getResources();
        int strokeColor = res.getColor(R.color.o2__shape_selector_stroke_color);
        // Adjustor handles get their own shade colours. Adjustor and corner handles are drawn
        // round, and any other frame handle is drawn square.
        boolean isAdjuster = page.isAdjustorHandle(adjustor);
        int shadeStart = isAdjuster ? res.getColor(R.color.o2__shape_selector_adjuster_shade_start_color) : res
                .getColor(R.color.o2__shape_selector_frame_shade_start_color);
        int shadeEnd = isAdjuster ? res.getColor(R.color.o2__shape_selector_adjuster_shade_end_color) : res
                .getColor(R.color.o2__shape_selector_frame_shade_end_color);
        boolean isAdjustingRect = !isAdjuster && !page.isCornerHandle(adjustor);
        drawHandleShape(canvas, GraphicsUtils.getBitmapPaint(), strokeColor, pos, shadeStart, shadeEnd, isAdjustingRect);

    }

    /**
     * Draws a shaded handle, square when isAdjustingRectangle is set and round
     * otherwise.
     */
    private void drawHandleShape(Canvas canvas, Paint paint, int strokeColor, OffsetPoint pos, int shadeStart,
            int shadeEnd, boolean isAdjustingRectangle) {
        // hbounds is a square of side 2r centred on pos. With handleRadius 12 at scale 1.5, it
        // spans 8 units on each side of the centre.
        float scale = page.getViewZoomScale();
        float r = handleRadius / scale;
        float sw = strokeThickness / scale;
        ExtRectF hbounds = ExtRectF.createRect(pos.x - r, pos.y - r, r * 2, r * 2);
        paint.setAntiAlias(true);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(sw);
        // Draw handle.
        RadialGradient rg = new RadialGradient(pos.x, pos.y, r, shadeStart, shadeEnd, Shader.TileMode.CLAMP);
        if (isAdjustingRectangle) {
            paint.setStyle(Style.FILL);
            paint.setShader(rg);
            canvas.drawRect(hbounds, paint);
            paint.setStyle(Style.STROKE);
            paint.setShader(null);
            canvas.drawRect(hbounds, paint);
        } else {
            paint.setStyle(Style.FILL);
            paint.setShader(rg);
            canvas.drawOval(hbounds, paint);
            paint.setStyle(Style.STROKE);
            paint.setShader(null);
            canvas.drawOval(hbounds, paint);
        }
    }

    /**
     * Draws the rotation pin, if the frame allows selection, and the
     * adjustment handles of a frame.
     */
    private void drawHandles(Canvas canvas, ShapeFrameView frame) {
        ArrayValue handles = ((DiagramShape2) frame.model).getChildList();
    
        // The pin is drawn before the adjustor handles, so the handles paint over it where they
        // overlap.
        if (frame.allowsSelection()) {
            OffsetPoint p = getRotationHandlePosition(frame);
            drawRotationPin(canvas, frame, p);
        }
    
        // Every entry of the model's child list is cast to ShapeAdjustor and gets one handle.
        int n = handles.size();
    
        for (int i = 0; i < n; i++) {
            ShapeAdjustor adjustor = (ShapeAdjustor) handles.get(i);
            OffsetPoint p = handlePointFor(frame, adjustor);
            drawHandle(getContext(), canvas, p, adjustor);
        }
    }

    private void drawRotationAngle(Canvas canvas, ShapeFrameView frame, OffsetPoint pos) {
        float rotation = frame.getRotation();
        // A negative rotation is mapped into 0 to 360 before rounding: -30 gives "330°", and 45.6
        // gives "46°".
        String angle = Integer.toString(Math.round(rotation < 0 ? 360 + rotation : rotation)) + "°";
        Paint paint = GraphicsUtils.getBitmapPaint();
        paint.setTextSize(angleTextSize);
        paint.setColor(Color.BLACK);
        paint.setAlpha(128);
        paint.setStyle(Style.FILL);
        float textWidth = paint.measureText(angle);
        // The background is a rounded box with angleTextPadding on every side, and that padding is
        // also its corner radius. It is centred on pos. The baseline at pos.y + height/2 - descent
        // centres the text vertically in the box.
        float textHeight = paint.descent() - paint.ascent();
        canvas.drawRoundRect(
                ExtRectF.createRect(pos.x - textWidth / 2 - angleTextPadding, pos.y - textHeight / 2 - angleTextPadding,
                        textWidth + 2 * angleTextPadding, textHeight + 2 * angleTextPadding), angleTextPadding,
                angleTextPadding, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(angle, pos.x - textWidth / 2, pos.y + textHeight / 2 - paint.descent(), paint);

    }

    private float getPinLength(ShapeFrameView frame) {
        return rotationPinLength / frame.getViewZoomScale();
    }

    private void drawSelectionFrame(Canvas canvas, ShapeFrameView frame, OffsetPoint viewOffset) {
        // Detached frames use the group border thickness. Dash and gap are both one stroke width
        // long.
        float frameBorderThickness = frame.isDetached() ? groupBorderThickness : borderThickness;
        float dashStroke = frameBorderThickness / frame.getViewZoomScale();
        float[] intervals = { dashStroke, dashStroke };
        Paint paint = GraphicsUtils.getBitmapPaint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(dashStroke);
        paint.setPathEffect(new DashPathEffect(intervals, 0f));
        paint.setAntiAlias(false);
        // Offset
        CopyableRect rect = frame.getFrame();
        rect.offset(viewOffset.x, viewOffset.y);
        // Draw outside of frame.
        canvas.drawRect(ExtRectF.inset(rect, -dashStroke / 2, -dashStroke / 2), paint);
    }

    private void drawRotationPin(Canvas canvas, ShapeFrameView frame, OffsetPoint handlePos) {

        Paint paint = GraphicsUtils.getBitmapPaint();
        paint.setAntiAlias(true);

        Resources res = getResources();

        float radius = handleRadius / frame.getViewZoomScale();
        float strokeThickness = this.strokeThickness / frame.getViewZoomScale();
        // Pin
        int pinStrokeColor = res.getColor(R.color.o2__shape_selector_stroke_color);
        // The pin ends exactly at the frame's top edge, because getRotationHandlePosition places
        // the handle above it by the same amounts. With top 100, radius 12, stroke 2, pin 20 and
        // scale 1, the handle sits at 67 and the pin ends at 67+20+12+1 = 100.
        OffsetPoint pin = OffsetPoint.create(handlePos.x, handlePos.y + getPinLength(frame) + radius + strokeThickness
                / 2);
        // Handle
        int shadeStart = res.getColor(R.color.o2__shape_selector_frame_shade_start_color);
        int shadeEnd = res.getColor(R.color.o2__shape_selector_frame_shade_end_color);
        paint.setStyle(Style.STROKE);
        // A line three strokes wide in the outer colour goes down first, then a one-stroke line in
        // the stroke colour on top, which gives an outlined pin.
        paint.setStrokeWidth(3 * strokeThickness);
        paint.setColor(res.getColor(R.color.o2__shape_selector_stroke_outer));
        canvas.drawLine(pin.x, pin.y, handlePos.x, handlePos.y + radius, paint);
        paint.setStrokeWidth(strokeThickness);
        paint.setColor(pinStrokeColor);
        canvas.drawLine(pin.x, pin.y, handlePos.x, handlePos.y + radius, paint);
        // The rotation handle is always round and uses the frame handle shades, reusing the same
        // paint.
        drawHandleShape(canvas, paint, pinStrokeColor, handlePos, shadeStart, shadeEnd, false);

    }

    /**
     * @return null if the frame doesn't allow selection.
     */
    protected OffsetPoint getRotationHandlePosition(ShapeFrameView root) {
        OffsetPoint p = null;
        if (root.allowsSelection()) {
            // Bounds are taken relative to the parent frame. The handle is centred horizontally
            // and lifted above the top by radius, half a stroke and the pin length, all scaled.
            CopyableRect b = root.parentFrame.getBounds(root);
            float xcenter = b.left + b.width() / 2;
            float y = -(handleRadius + strokeThickness / 2) / root.getViewZoomScale();
            y -= getPinLength(root);
            p = OffsetPoint.create(xcenter, b.top + y);
        }
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (ShapeFrameView f : page.activeFrames) {
            // Only root frames are decorated, and none while it is capturing a snapshot.
            if (f.isRootView() && !f.isCapturingSnapshot) {
                OffsetPoint v = ViewLayoutUtils.getRelativePosition(f, this);
                // r is the frame's centre in this overlay's coordinates, and the canvas rotates
                // around it.
                OffsetPoint r = OffsetPoint.create(f.getWidth() / 2 + v.x, f.getHeight() / 2 + v.y);
                canvas.save();
                canvas.rotate(f.getRotation(), r.x, r.y);
                // The border is hidden while the frame is dragged. Handles are drawn only for
                // frames that can move.
                if (f.isShowingHandles() && !f.isDraggingFrame) {
                    drawSelectionFrame(canvas, f, v);
                }
                if (f.canMove()) {
                    drawHandles(canvas, f);
                }
                canvas.restore();
                if (f.isRotating) {
                    drawRotationAngle(canvas, f, r);
                }
            }
        }
    }

}
