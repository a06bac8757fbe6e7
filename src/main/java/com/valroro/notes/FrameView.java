package com.valroro.notes;

import android.content.Context;

/**
 * Group frame of a table shape: one child frame per cell shape, built like any group. Text shapes
 * directly inside it are not treated as grouped (see TextShapeView).
 */
public class FrameView extends ChartGroupView {

    public FrameView(Context context) {
        super(context);
    }
}
