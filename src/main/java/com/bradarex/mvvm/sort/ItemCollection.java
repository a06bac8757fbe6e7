/*
 * Declares a keyed set of item view models that can be listed, counted and returned in a chosen
 * sort order.
 */
package com.bradarex.mvvm.sort;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.item.ItemViewModel;

public interface ItemCollection extends DateFormats {
    /**
     * ItemGroup maps each constant to a comparator; TOP_LEVEL gets its comparator from app config.
     */
    enum SortType {
        NAME_UP,
        NAME_DOWN,
        SIZE_UP,
        SIZE_DOWN,
        DATE_UP,
        DATE_DOWN,
        TOP_LEVEL,
        NO_SORT,
        DASHBOARD
    }

    ItemViewModel getById(String id);

    void add(ItemViewModel itemViewModel);

    ItemViewModel[] getAll();

    /** Same as {@link #getAll()}. */
    default ItemViewModel[] getItems() {
        return getAll();
    }

    /** Same as {@link #getAll()}. */
    default ItemViewModel[] toArray() {
        return getAll();
    }

    ItemViewModel[] getSorted(SortType sortType);

    int size();

    /** Same as {@link #size()}. */
    default int getCount() {
        return size();
    }

    void remove(ItemViewModel itemViewModel);

    boolean isEmpty();
}
