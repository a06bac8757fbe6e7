/*
 * Text-shape view with a dotted frame that reports itself as special style and turns drawing on
 * with setWillNotDraw(false).
 */
package com.valroro.notes;

import android.content.Context;

public class DottedShapeView extends TextShapeView {
    public DottedShapeView(Context context) {
        super(context);
        frameType = FrameType._ft_dotted;
        setWillNotDraw(false);
    }

    @Override
    public boolean isSpecialStyle() {
        return true;
    }
}
