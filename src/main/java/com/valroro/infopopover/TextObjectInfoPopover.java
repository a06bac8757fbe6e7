package com.valroro.infopopover;

import android.view.View;

import com.valroro.o2.api.R;

import java.util.ArrayList;

/**
 * Popover for a text box in a document: the Text, Paragraph, Shape and Layout tabs; the text
 * pages act on the whole box.
 */
public class TextObjectInfoPopover extends InfoPopoverDialog {

    @Override
    protected void onContentViewCreated(View v) {
        super.onContentViewCreated(v);
        View contentView = v.findViewById(android.R.id.content);
        if (contentView instanceof TextFontPage)
            ((TextFontPage) contentView).setShapeMode(true);
        if (contentView instanceof TextParagraphPage)
            ((TextParagraphPage) contentView).setShapeMode(true);
    }

    @Override
    protected void addTabs(ArrayList<TabInfo> tabs) {
        tabs.add(new TabInfo(R.string.o2__info_tab_text, R.layout.o2__info_text_font_page));
        tabs.add(new TabInfo(R.string.o2__info_tab_paragraph, R.layout.o2__info_text_paragraph_for_editing_text_inside_shape));
        tabs.add(new TabInfo(R.string.o2__info_tab_shape, R.layout.o2__info_shape_format_page));
        tabs.add(new TabInfo(R.string.o2__info_tab_shape_layout, R.layout.o2__info_shape_layout_page));
    }
}
