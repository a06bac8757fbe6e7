/*
 * Supplies a single layout tab and marks its page as an inline layout.
 */
package com.valroro.infopopover;

import android.view.View;

import com.valroro.o2.api.R;

import java.util.ArrayList;

public class ShapeLayoutPopover extends InfoPopoverDialog {

    @Override
    protected void onContentViewCreated(View v) {
        super.onContentViewCreated(v);
        View contentView= v.findViewById(android.R.id.content);
        if (contentView instanceof ShapeLayoutPage)
            ((ShapeLayoutPage) contentView).inlineLayout = true;
    }

    @Override
    protected void addTabs(ArrayList<TabInfo> tabs) {
        tabs.add(new TabInfo(R.string.o2__info_tab_shape_layout, R.layout.o2__info_shape_inline_layout_page));
    }
}
