package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ay.AccountModel;

/**
 * Message base with a mutable model and enabled flag.
 */
public abstract class ViewModelBase implements DateFormats.FormatMarker {
    public AccountModel viewModel;
    /**
     * True when the account flow goes through MDX (user selection / MDX add-account) rather than
     * the plain login screen.
     */
    public boolean mdxEnabled;

    public abstract void setViewModel(AccountModel viewModel);

    public abstract void run();

    /** Same as {@link #setViewModel(AccountModel)}: hands over the account the flow produced. */
    public void setAccount(AccountModel account) {
        setViewModel(account);
    }

    /** Same as {@link #run()}: the flow ended without an account. */
    public void clear() {
        run();
    }
}
