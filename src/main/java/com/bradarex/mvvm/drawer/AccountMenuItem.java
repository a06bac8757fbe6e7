/*
 * Drawer entry for one account. Its title is the account's name, and selecting it through isLocked
 * makes that account the active one.
 */
package com.bradarex.mvvm.drawer;

import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.icon.IconBase;

public class AccountMenuItem implements IconBase {

    private final AccountModel account;

    public AccountMenuItem(AccountModel account) {
        this.account = account;
    }

    public String displayName() {
        return account.getDomain();
    }

    @Override
    public String getTitle() {
        return account.observeName().reset();
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public boolean isLocked() {
        // Switches the account manager to this account before returning true.
        ViewModels.getAccountManager().setActiveAccount(account);
        return true;
    }
}
