package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ay.AccountModel;

/**
 * Message base with a mutable model and enabled flag.
 */
public abstract class ViewModelBase implements DateFormats.FormatMarker {
    public AccountModel viewModel;
    public boolean enabled;

    public abstract void setViewModel(AccountModel viewModel);

    public abstract void run();
}
