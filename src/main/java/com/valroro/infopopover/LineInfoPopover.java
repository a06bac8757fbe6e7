package com.valroro.infopopover;

import android.util.Log;

import com.valroro.o2.api.R;

import java.util.ArrayList;

/**
 * A popover shown when a line is selected. Contains two tabs, Format and Layout.
 *
 */
public class LineInfoPopover extends InfoPopoverDialog {
	@Override
	protected void addTabs(ArrayList<TabInfo> tabs) {

		// Format is tab 0 and is shown first; Layout is tab 1.
		tabs.add(new TabInfo(R.string.o2__info_tab_shape_format, R.layout.o2__info_line_format_page));
		tabs.add(new TabInfo(R.string.o2__info_tab_shape_layout,
				R.layout.o2__info_shape_layout_page));
		Log.d("LineInfoPopover", "SetupTabs " + tabs);
	}
}
