/*
 * Bottom sheet listing six sort orders for a folder view. The folder's current sort type, read
 * once in the constructor, is handed to createContentView, and a pick is written straight back to
 * the folder's sort type.
 */
package com.bradarex.mobile.view;

import android.view.View;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.sort.ItemCollection;

public class SortOptionsDialog extends RadioBottomSheet {
    private final FolderView model;
    private final ItemCollection.SortType sortOption;

    public SortOptionsDialog(FolderView m) {
        super();
        model = m;
        // Read at construction, so a change to the folder's sort type before the sheet is shown is
        // not reflected in the value passed to createContentView.
        sortOption = model.observeSortType().get();
    }

    @Override
    protected void buildOptions() {
        // Each label fills a format string with a direction word, such as strSortOptionName with
        // strSortNameUp. getString needs the fragment to be attached to a context.
        addOption(ItemCollection.SortType.NAME_UP,
                getString(R.string.strSortOptionName,
                        getString(R.string.strSortNameUp)));
        addOption(ItemCollection.SortType.NAME_DOWN,
                getString(R.string.strSortOptionName,
                        getString(R.string.strSortNameDown)));
        // Newest first maps to DATE_DOWN and largest first to SIZE_DOWN, so DOWN means descending.
        addOption(ItemCollection.SortType.DATE_DOWN,
                getString(R.string.strSortOptionDate,
                        getString(R.string.strSortNewest)));
        addOption(ItemCollection.SortType.DATE_UP,
                getString(R.string.strSortOptionDate,
                        getString(R.string.strSortOldest)));
        addOption(ItemCollection.SortType.SIZE_DOWN,
                getString(R.string.strSortOptionSize,
                        getString(R.string.strSortLargest)));
        addOption(ItemCollection.SortType.SIZE_UP,
                getString(R.string.strSortOptionSize,
                        getString(R.string.strSortSmallest)));
    }

    @Override
    protected void onOptionSelected(Object data) {
        model.observeSortType().set((ItemCollection.SortType) data);
    }

    @Override
    public View createView() {
        return createContentView(R.layout.options_dialog, R.id.optionsGroup,
                R.layout.options_radio_button, sortOption);
    }
}
