package com.valroro.notes;

import android.content.Context;

/**
 * Frame view of a triangle shape; its text is edited like any text shape. setWillNotDraw(false) lets Android call onDraw on it.
 */
public class GridView2 extends TextShapeView {

    public GridView2(Context context) {
        super(context);
        setWillNotDraw(false);
    }
}
