package com.valroro.infopopover;

import com.valroro.o2.api.R;

import java.util.ArrayList;

/**
 * Popover for a picture in a document: the Image tab and the Layout tab with the wrapping page.
 */
public class PictureObjectInfoPopover extends InfoPopoverDialog {
    @Override
    protected void addTabs(ArrayList<TabInfo> tabs) {
        tabs.add(new TabInfo(R.string.o2__info_tab_image, R.layout.o2__info_image_format_page));
        tabs.add(new TabInfo(R.string.o2__info_tab_shape_layout, R.layout.o2__info_shape_layout_page));
    }
}
