/*
 * Describes a group of item view models that has a primary and a secondary action icon and a
 * single-file flag.
 */
package com.bradarex.mvvm.group;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.icon.IconBase;
import com.bradarex.mvvm.item.ItemViewModel;

import java.util.List;

public interface ItemGroup extends DateFormats{
    List<ItemViewModel> getItems();

    boolean isSingleFile();

    IconBase getPrimaryAction();

    IconBase getSecondaryAction();
}
