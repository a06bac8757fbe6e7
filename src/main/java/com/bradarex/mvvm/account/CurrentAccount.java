package com.bradarex.mvvm.account;

import com.pelvaro.binding.observable.MutableValue;
import com.bradarex.mvvm.ay.AccountModel;

/**
 * The account the user is in; null while the account list shows. The queries below read the
 * account held at the time of the call.
 */
public class CurrentAccount extends MutableValue<AccountModel> {

    /** No account is open yet, so it must be loaded before it can be used. */
    public boolean isStale() {
        return isNull();
    }

    public boolean isSecured() {
        AccountModel account = get();
        return account != null && account.isSecured();
    }

    public boolean isLocked() {
        AccountModel account = get();
        return account != null && account.isLocked();
    }

    /** The current account's session id; null without an account. */
    public String getSession() {
        AccountModel account = get();
        return account == null ? null : account.getSessionId();
    }
}
