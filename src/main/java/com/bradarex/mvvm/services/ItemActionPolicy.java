package com.bradarex.mvvm.services;

import android.view.View;

import com.bradarex.core.event.TimedState;
import com.bradarex.core.util.ValueHolder;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.group.ItemGroup;
import com.bradarex.mvvm.item.ItemViewModel;

import java.util.List;

/**
 * Helps interpret actions on items, groups, folders, etc.
 */
public interface ItemActionPolicy {
    boolean canHandleFile(FileViewContract fileView);

    /**
     * Decides for a whole selection, while canHandleItem decides for a single item.
     */
    boolean canHandleItems(List<ItemViewModel> selection);

    boolean canHandleItem(ItemViewModel itemViewModel);

    /**
     * groups the selected items
     */
    ItemGroup groupItems(List<ItemViewModel> selection);

    /**
     * Returns whether a drag started for the selection. timedState is a holder for timing state.
     */
    boolean startDrag(View parameter, List<ItemViewModel> selection, ValueHolder<TimedState> timedState);
}
