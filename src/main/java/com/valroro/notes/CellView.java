package com.valroro.notes;

import android.content.Context;

/**
 * Frame view of a connector shape. Its rotation lives in the connector's path, so the view itself
 * is never rotated (see ShapeFrameView.applyRotation).
 */
public class CellView extends TextShapeView {
    /** True when the connector carries drawing properties of its own. */
    protected boolean hasDrawingProps;

    public CellView(Context context, boolean hasDrawingProps) {
        super(context);
        this.hasDrawingProps = hasDrawingProps;
        setWillNotDraw(false);
    }
}
