/*
 * Extends the cell setters with icon, selection and multi-select control, plus access to the
 * cell's Dispatcher.
 */
package com.bradarex.mobile.v3.adapters;

import com.pelvaro.binding.observable.Dispatcher;
import com.bradarex.mvvm.item.ItemViewModel;

public interface SwipeCellContract extends CellContract {
    void setIcon(ItemViewModel item);

    /** Shows the icon resource. */
    void setIcon(int iconRes);

    Dispatcher getSwipeHelper();

    void setSelected(boolean selected);

    void setMultiSelectMode(boolean multiSelectMode);
}
