package com.valroro.infopopover;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The paragraph page of the text popovers (o2__info_text_paragraph_for_editing_text_inside_shape);
 * the popovers set whether it formats the text of a shape.
 */
public class TextParagraphPage extends LinearLayout
{
    private boolean shapeMode;

    public TextParagraphPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeMode(boolean shapeMode) {
        this.shapeMode = shapeMode;
    }
}
