package com.valroro.infopopover;

import android.view.View;

import com.valroro.o2.api.R;

import java.util.ArrayList;

/**
 * Popover for the text of a slide shape while it is being edited: only the Text and Paragraph
 * tabs, and both act on the edited text, not the whole shape.
 */
public class TextEditingShapeInfoPopover extends InfoPopoverDialog {

    @Override
    protected void onContentViewCreated(View v) {
        super.onContentViewCreated(v);
        View contentView = v.findViewById(android.R.id.content);
        if (contentView instanceof TextFontPage)
            ((TextFontPage) contentView).setShapeMode(false);
        if (contentView instanceof TextParagraphPage)
            ((TextParagraphPage) contentView).setShapeMode(false);
    }

    @Override
    protected void addTabs(ArrayList<TabInfo> tabs) {
        tabs.add(new TabInfo(R.string.o2__info_tab_text, R.layout.o2__info_text_font_page));
        tabs.add(new TabInfo(R.string.o2__info_tab_paragraph, R.layout.o2__info_text_paragraph_for_editing_text_inside_shape));
    }
}
