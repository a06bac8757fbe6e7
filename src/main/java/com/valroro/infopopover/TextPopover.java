/*
 * Supplies three tabs, and turns off shape mode on the text font and paragraph pages each time one
 * is inflated.
 */
package com.valroro.infopopover;

import android.view.View;

import com.valroro.o2.api.R;

import java.util.ArrayList;

/**
 * A popover for editing text inside a shape. Contains three tabs, Text, Paragraph
 * and Shape.
 */
public class TextPopover extends InfoPopoverDialog {
    @Override
    protected void onContentViewCreated(View v) {
        super.onContentViewCreated(v);

        View contentView= v.findViewById(android.R.id.content);
        if (contentView instanceof TextFontPage)
            ((TextFontPage) contentView).setShapeMode(false);
        if (contentView instanceof TextParagraphPage)
            ((TextParagraphPage) contentView).setShapeMode(false);
    }

    @Override
    protected void addTabs(ArrayList<TabInfo> tabs) {
        tabs.add(new TabInfo(R.string.o2__info_tab_text, R.layout.o2__info_text_font_page));
        tabs.add(new TabInfo(R.string.o2__info_tab_paragraph, R.layout.o2__info_text_paragraph_for_editing_text_inside_shape));
        tabs.add(new TabInfo(R.string.o2__info_tab_shape, R.layout.o2__info_shape_format_page));
    }
}
