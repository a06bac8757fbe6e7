package com.valroro.infopopover;

import com.valroro.o2.api.R;

import java.util.ArrayList;

/**
 * Popover for the selected cells of a worksheet: the Format, Type and Font tabs.
 */
public class InfoPopover extends InfoPopoverDialog {
    @Override
    protected void addTabs(ArrayList<TabInfo> tabs) {
        tabs.add(new TabInfo(R.string.o2__info_tab_cell_format, R.layout.o2__info_cell_format_page));
        tabs.add(new TabInfo(R.string.o2__info_tab_cell_type, R.layout.o2__info_cell_type_page));
        tabs.add(new TabInfo(R.string.o2__info_tab_font, R.layout.o2__info_cell_font_page));
    }
}
