/*
 * Abstract event describing an item choice for an AccountModel in a given AuthType mode.
 * Subclasses supply run and the onSelected callback.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ay.AccountModel;

public abstract class ItemChooserAction implements DateFormats.FormatMarker {

    public final AccountModel itemViewModel;

    public final AccountModel.AuthType selectedMode;

    public final boolean multiSelect;

    /**
     * The two-argument form leaves multiSelect false.
     */
    public ItemChooserAction(AccountModel itemViewModel, AccountModel.AuthType selectedMode) {
        this(itemViewModel, selectedMode, false);
    }

    public ItemChooserAction(AccountModel itemViewModel, AccountModel.AuthType selectedMode, boolean multiSelect) {
        this.itemViewModel = itemViewModel;
        this.selectedMode = selectedMode;
        this.multiSelect = multiSelect;
    }

    public abstract void run();
    /**
     * Receives a mode and the chosen item's id; the mode passed in need not equal the selectedMode
     * field.
     */
    public abstract void onSelected(AccountModel.AuthType selectedMode, String itemId);
}
