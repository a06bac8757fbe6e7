/*
 * ArrowView subclass that adds nothing beyond passing its context up.
 */
package com.valroro.notes;

import android.content.Context;

public class LineArrowView extends ArrowView {
    public LineArrowView(Context context) {
        super(context);
    }
}
