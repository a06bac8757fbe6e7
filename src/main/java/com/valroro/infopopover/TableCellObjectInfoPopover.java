package com.valroro.infopopover;

import com.valroro.o2.api.R;

import java.util.ArrayList;

/**
 * Popover for selected table cells in a document: the Cells, Options, Text and Paragraph tabs.
 */
public class TableCellObjectInfoPopover extends InfoPopoverDialog {
    @Override
    protected void addTabs(ArrayList<TabInfo> tabs) {
        tabs.add(new TabInfo(R.string.o2__info_tab_cell_format, R.layout.o2__info_table_cells_page));
        tabs.add(new TabInfo(R.string.o2__info_tab_options, R.layout.o2__info_table_options_page));
        tabs.add(new TabInfo(R.string.o2__info_tab_text, R.layout.o2__info_text_font_page));
        tabs.add(new TabInfo(R.string.o2__info_tab_paragraph, R.layout.o2__info_text_paragraph));
    }
}
