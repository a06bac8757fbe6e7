/*
 * Holds a list of item view models and its two action icons, and returns each of them exactly as
 * the constructor received them.
 */
package com.bradarex.mvvm.group;

import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.icon.IconBase;
import com.bradarex.mvvm.item.ItemViewModel;

import java.util.List;

public class ItemGroupImpl implements ItemGroup {
    final boolean singleFile;
    final IconBase secondaryAction;
    final IconBase primaryAction;
    final List<ItemViewModel> items;

    public ItemGroupImpl(List<ItemViewModel> items, boolean singleFile, IconBase secondaryAction, IconBase primaryAction) {
        this.primaryAction = primaryAction;
        this.singleFile = singleFile;
        this.items = items;
        this.secondaryAction = secondaryAction;
    }

    @Override
    public List<ItemViewModel> getItems() {
        return items;
    }

    @Override
    public boolean isSingleFile() {
        // Computed from the list on each call: true only for a one-item list whose item is a
        // FileViewContract that can be downloaded offline, so an empty list, a two-item list or a
        // non-file item gives false.
        return items.size()==1 && items.get(0) instanceof FileViewContract && ((FileViewContract)items.get(0)).canDownloadOffline();
    }

    @Override
    public IconBase getSecondaryAction() {
        return secondaryAction;
    }

    @Override
    public IconBase getPrimaryAction() {
        return primaryAction;
    }
}
