package com.valroro.notes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.util.AttributeSet;

/**
 * A shape frame the slide animations can tint: setEffect gives a colour filter, an optional mode
 * (BlendModes) and an optional area. With no mode the view is drawn through the filter; with a
 * mode the filtered drawing is blended over the plain one. A null filter removes the effect.
 */
public class ColorFilterView extends ShapeFrameView {
    private final Paint layerPaint = new Paint();
    private ColorFilter effectFilter;
    private Xfermode effectMode;
    private Rect effectArea;

    public ColorFilterView(Context context) {
        super(context);
    }

    public ColorFilterView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public void setEffect(ColorFilter filter, Xfermode mode, Rect area) {
        effectFilter = filter;
        effectMode = mode;
        effectArea = area;
    }

    @Override
    public void draw(Canvas canvas) {
        if (effectFilter == null) {
            super.draw(canvas);
            return;
        }
        // Outside the area, or under a blended layer, the view shows as it is.
        if (effectMode != null || effectArea != null) {
            super.draw(canvas);
        }
        layerPaint.setColorFilter(effectFilter);
        layerPaint.setXfermode(effectMode);
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint);
        if (effectArea != null) {
            canvas.clipRect(effectArea);
        }
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
