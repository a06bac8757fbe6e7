package com.valroro.infopopover;

import com.valroro.o2.api.R;

import java.util.ArrayList;

/**
 * Popover for a shape in a document: the Format and Layout tabs.
 */
public class ShapeObjectInfoPopover extends InfoPopoverDialog {
    @Override
    protected void addTabs(ArrayList<TabInfo> tabs) {
        tabs.add(new TabInfo(R.string.o2__info_tab_shape_format, R.layout.o2__info_shape_format_page));
        tabs.add(new TabInfo(R.string.o2__info_tab_shape_layout, R.layout.o2__info_shape_layout_page));
    }
}
