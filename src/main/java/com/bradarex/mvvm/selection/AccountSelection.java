package com.bradarex.mvvm.selection;

import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.ay.AccountModel;

/**
 * The account the user is in, seen through the account manager's current-account value; selecting
 * null returns to the account list.
 */
public class AccountSelection {
    private final Settable<AccountModel> current;

    public AccountSelection(Settable<AccountModel> current) {
        this.current = current;
    }

    public boolean isEmpty() {
        return current.isEmpty();
    }

    public AccountModel getSelected() {
        return current.get();
    }

    public void setSelected(AccountModel account) {
        current.set(account);
    }

    /** Same as {@link #getSelected()}. */
    public AccountModel getCurrentAccount() {
        return getSelected();
    }
}
