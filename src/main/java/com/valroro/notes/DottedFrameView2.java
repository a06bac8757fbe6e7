/*
 * Dotted text-shape frame that remembers the integer passed at construction and reports its
 * vertical text insets in pixels.
 */
package com.valroro.notes;

import android.content.Context;

import com.valroro.o2.formula.RoundRect;
import com.valroro.o2.formula.TextBodyProperties;

public class DottedFrameView2 extends TextShapeView {
    int index;

    public DottedFrameView2(Context context, int type) {
        super(context);
        frameType = ShapeFrameView.FrameType._ft_dotted;
        setWillNotDraw(false);
        index = type;
    }

    public double getTextInsetOffset() {
        RoundRect shape = (RoundRect) getModel();
        TextBodyProperties text = shape.getTextBody();
        // Insets are summed before conversion, then the top margin is added: insets 3 and 5 give
        // toPixels(8) plus the margin.
        double t = text.getTopInset();
        t += text.getBottomInset();
        return toPixels(t) + getLayoutMetrics().getTopMargin();
    }
}
