/*
 * Presents an account as a header group in the drawer. The title comes from the given account's
 * name, or from the NOACCOUNT message when no account is given. The child items and the expansion
 * flag are fixed at construction.
 */
package com.bradarex.mvvm.drawer;

import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.icon.IconBase;
import com.bradarex.mvvm.icon.IconGroup;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

public class AccountMenuGroup implements IconGroup {

    private final AccountModel account;
    private final IconBase[] items;
    private final boolean showHeader;

    public AccountMenuGroup(AccountModel account, boolean showHeader, IconBase[] items) {
        this.account = account;
        this.items = items;
        this.showHeader = showHeader;
    }

    @Override
    public IconBase[] getChildren() {
        // Returns the array given to the constructor, not a copy, so later changes to that array
        // show through.
        return this.items;
    }

    @Override
    public boolean isExpanded() {
        return showHeader;
    }

    @Override
    public String getTitle() {
        if (account == null)
            return ServiceLocator2.getAppResources().getMessage(AppResources.MessageKey.NOACCOUNT);
        return account.observeName().reset();
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

}
