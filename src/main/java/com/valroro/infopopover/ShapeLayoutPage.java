package com.valroro.infopopover;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The shape layout page (o2__info_shape_layout_page, o2__info_shape_inline_layout_page);
 * ShapeLayoutPopover sets inlineLayout for a shape placed inline with the text.
 */
public class ShapeLayoutPage extends LinearLayout
{
    public boolean inlineLayout;

    public ShapeLayoutPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
