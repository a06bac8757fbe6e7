/*
 * Supplies two tabs to the base popover, line format and shape z-order, which it turns into one
 * tab each and shows the first; logs the list.
 */
package com.valroro.infopopover;

import android.util.Log;

import com.valroro.o2.api.R;

import java.util.ArrayList;

public class LineForPresentationPopover extends InfoPopoverDialog {
	@Override
	protected void addTabs(ArrayList<TabInfo> tabs) {

		tabs.add(new TabInfo(R.string.o2__info_tab_shape_format, R.layout.o2__info_line_format_page));
		tabs.add(new TabInfo(R.string.o2__info_tab_shape_layout,
				R.layout.o2__info_shape_z_order_page));
		Log.d("LineForPresentationInfoPopover", "SetupTabs " + tabs);
	}
}
