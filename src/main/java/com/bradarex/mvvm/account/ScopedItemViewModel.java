/*
 * Flow base bound to an account. mdxEnabled is true only when that account is a
 * SessionAccountViewModel, and false for null.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.viewmodel2.SessionAccountViewModel;

public abstract class ScopedItemViewModel extends ViewModelBase {

    public ScopedItemViewModel(AccountModel viewModel) {
        this.viewModel = viewModel;
        mdxEnabled = viewModel instanceof SessionAccountViewModel;
    }
}
