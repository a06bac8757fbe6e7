/*
 * Event carrying a FolderItem together with its AccountModel and one of four ItemType tags, all
 * fixed at construction.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.ay.AccountModel;

public class ItemTypeMessage implements DateFormats.FormatMarker {

    public enum ItemType {
        FOLDER, CONNECTOR, NOTE, OFFICEDOC
    }

    public final ItemType type;
    public final FolderItem item;
    public final AccountModel viewModel;

    /**
     * The argument order is type, viewModel, then item, which differs from the field order.
     */
    public ItemTypeMessage(ItemType type, AccountModel viewModel, FolderItem item) {
        this.type = type;
        this.item = item;
        this.viewModel = viewModel;
    }
}
