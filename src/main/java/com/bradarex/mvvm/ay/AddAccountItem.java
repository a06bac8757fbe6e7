/*
 * List entry that shows the localized add-account title, is never a folder, and reports itself
 * locked.
 */
package com.bradarex.mvvm.ay;

import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.icon.IconBase;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

public class AddAccountItem implements IconBase{
    @Override
    public String getTitle() {
        return ServiceLocator2.getStrings().getString(AppResources.MessageKey.ADD_ACCOUNT);
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public boolean isLocked() {
        // Each call also switches the account manager into multi-select before returning true.
        ViewModels.getAccountManager().setMultiSelect(true);
        return true;
    }
}
