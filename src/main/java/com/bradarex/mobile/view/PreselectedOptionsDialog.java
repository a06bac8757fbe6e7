/*
 * createView loads the active account's lockout limit into selection and returns null. Subclasses
 * call it first and then build the real view.
 */
package com.bradarex.mobile.view;

import android.view.View;

import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;

public abstract class PreselectedOptionsDialog extends RadioBottomSheet {
    protected AccountModel.LockoutLimit selection;

    @Override
    public View createView() {
        AccountModel model = ViewModels.getAccountManager().getActiveAccount().get();
        selection = model.observeRoles().get();
        return null;
    }
}
