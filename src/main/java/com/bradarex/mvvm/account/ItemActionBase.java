/*
 * Abstract event tied to an AccountModel; each subclass supplies run with its action.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ay.AccountModel;

public abstract class ItemActionBase implements DateFormats.FormatMarker {

    public final AccountModel viewModel;

    public ItemActionBase(AccountModel viewModel) {
        this.viewModel = viewModel;
    }

    public abstract void run();
}
