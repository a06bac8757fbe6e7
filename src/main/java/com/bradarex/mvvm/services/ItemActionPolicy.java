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
    boolean exportFile(FileViewContract fileView);

    /**
     * Decides for a whole selection, while requestShareLink decides for a single item.
     */
    boolean shareLinks(List<ItemViewModel> selection);

    boolean requestShareLink(ItemViewModel itemViewModel);

    /**
     * groups the selected items
     */
    ItemGroup share(List<ItemViewModel> selection);

    /**
     * Copies a link for the selection to the clipboard. timedState is a holder for timing state.
     */
    boolean share(View parameter, List<ItemViewModel> selection, ValueHolder<TimedState> timedState);

    default ItemGroup createAccount(List<ItemViewModel> selection) {
        return share(selection);
    }
}
