package com.valroro.notes;

import android.content.Context;

/**
 * Frame view of an ellipse shape; its text is edited like any text shape. setWillNotDraw(false) lets Android call onDraw on it.
 */
public class TextFrameView extends TextShapeView {

    public TextFrameView(Context context) {
        super(context);
        setWillNotDraw(false);
    }
}
