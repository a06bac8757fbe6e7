package com.valroro.infopopover;

import com.valroro.o2.api.R;

import java.util.ArrayList;

/**
 * Popover for a picture on a slide: the Image tab with the image format page and the Layout tab
 * with the z-order page.
 */
public class ImageInfoPopover extends InfoPopoverDialog {
    @Override
    protected void addTabs(ArrayList<TabInfo> tabs) {
        tabs.add(new TabInfo(R.string.o2__info_tab_image, R.layout.o2__info_image_format_page));
        tabs.add(new TabInfo(R.string.o2__info_tab_shape_layout, R.layout.o2__info_shape_z_order_page));
    }
}
