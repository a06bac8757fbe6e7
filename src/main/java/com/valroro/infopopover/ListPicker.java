package com.valroro.infopopover;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A RadioButtonPicker whose items are list rows with HTML labels (o2__info_list_picker_item), used
 * for the cell type page's format lists.
 */
public class ListPicker extends RadioButtonPicker
{
    public ListPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createAdapter() {
        adapter = new HtmlListPickerAdapter(getContext());
    }
}
