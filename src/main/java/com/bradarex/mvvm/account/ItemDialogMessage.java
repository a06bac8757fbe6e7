package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.item.ItemViewModel;

/**
 * Shows the item dialog for one item.
 */
public class ItemDialogMessage implements DateFormats.FormatMarker {
    public final ItemViewModel item;

    public ItemDialogMessage(ItemViewModel item) {
        this.item = item;
    }
}
