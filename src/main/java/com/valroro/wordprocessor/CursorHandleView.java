/*
 * Draws the caret as a single vertical stroke in the configured cursor color and thickness, on a
 * transparent, non-clickable view. updateRect lays the view out at the given rect and keeps half
 * its width and its height, and onDraw strokes from top to bottom at that horizontal center in the
 * view's own coordinates.
 */
package com.valroro.wordprocessor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.api.R;

class CursorHandleView extends View {

    private float halfWidth;
    private float handleHeight;

    // Stroke used to draw the cursor line
    private final float strokeWidth;
    private final int strokeColor;

    public CursorHandleView(Context context) {
        super(context);
        strokeWidth = context
                .getResources()
                .getDimension(R.dimen.o2__selection_handle_stroke_thickness);
        this.strokeColor = getResources().getColor(
                R.color.o2__text_cursor_color);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setClickable(false);
        setWillNotDraw(false);
    }

    public void updateRect(CopyableRect rect) {

        halfWidth = rect.width() / 2.0f;
        handleHeight = rect.height();

        // The casts truncate the edges, so a rect from 49.6 to 51.6 lays out from 49 to 51 while
        // the line is drawn at the float half width.
        layout((int) rect.left, (int) rect.top, (int) rect.right,
                (int) rect.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawLine(halfWidth, 0, halfWidth, handleHeight,
                GraphicsUtils.getStrokePaint(strokeColor, strokeWidth));
    }
}
